/*
 * Click listener that dismisses the TitleDialog passed to its constructor, whichever view was
 * clicked.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.view.View

import synorio.mindcafe.util.TitleDialog

class DialogDismissButtonListener(private val dialog: TitleDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
