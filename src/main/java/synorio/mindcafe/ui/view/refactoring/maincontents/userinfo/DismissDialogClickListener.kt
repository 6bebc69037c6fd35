/*
 * Click listener, derived from DebouncedClickListener, whose onClick dismisses the Dialog it was
 * given on every call.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo

import android.app.Dialog
import android.view.View

import synorio.mindcafe.util.DebouncedClickListener

class DismissDialogClickListener(private val dialog: Dialog) : DebouncedClickListener() {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
