/*
 * A shared singleton dismiss listener whose callback does nothing when any dialog closes.
 */
package synorio.mindcafe.ui.view.refactoring.main

import android.content.DialogInterface

object EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
