/*
 * Loads the bold and regular app typefaces from font resources through ResourcesCompat; both
 * results are nullable, so callers must handle null.
 */
package synorio.mindcafe.util

import android.content.Context
import android.graphics.Typeface
import synorio.mindcafe.R
import androidx.core.content.res.ResourcesCompat

class AppFonts {

    companion object factory {

        fun getBold(context: Context): Typeface? {
            return ResourcesCompat.getFont(context, R.font.spoqa_han_sans_bold)
        }

        fun getRegular(context: Context): Typeface? {
            return ResourcesCompat.getFont(context, R.font.spoqa_han_sans_regular)
        }
    }
}
