/*
 * Plain View.OnClickListener, visible only inside this module, that dismisses the Dialog it was
 * given on each click.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo

import android.app.Dialog
import android.view.View

internal class DismissDialogOnClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
