/*
 * Builds a dialog from the default layout with no title bar, a transparent background and a
 * full-width, content-height window; showTitle makes the title view visible and sets its text.
 */
package synorio.mindcafe.util

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds

class TitleDialog(context: Context): Dialog(context) {

    init {
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_default)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun showTitle(text: String) {
        findViewById<TextView>(ViewIds.title_text_view).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.title_text_view).text = text
    }

}
