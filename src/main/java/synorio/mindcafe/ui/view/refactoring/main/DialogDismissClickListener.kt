/*
 * Click listener that closes its given TitleDialog on any click, ignoring which view fired it.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.view.View

import synorio.mindcafe.util.TitleDialog

class DialogDismissClickListener(private val dialog: TitleDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
