package synorio.mindcafe.util

import android.content.Context
import android.graphics.Typeface
import synorio.mindcafe.R
import c.h.e.d.f_2

class AppFonts {

    companion object FontFactory {

        /**
         * Both getters may return null, so callers need a fallback typeface.
         */
        fun getBold(context: Context): Typeface? {
            return f_2.c(context, R.font.spoqa_han_sans_bold)
        }

        fun getRegular(context: Context): Typeface? {
            return f_2.c(context, R.font.spoqa_han_sans_regular)
        }
    }
}
