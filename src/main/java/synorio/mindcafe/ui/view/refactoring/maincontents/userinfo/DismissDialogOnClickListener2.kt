/*
 * View.OnClickListener that dismisses the TitleDialog it was given on each click, for dialogs that
 * are not Dialog instances.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo

import android.view.View

import synorio.mindcafe.util.TitleDialog

internal class DismissDialogOnClickListener2(private val dialog: TitleDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
