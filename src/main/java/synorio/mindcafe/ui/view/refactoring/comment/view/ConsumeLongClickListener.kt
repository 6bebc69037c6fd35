/*
 * A shared long-click listener that marks every long press as handled.
 */
package synorio.mindcafe.ui.view.refactoring.comment.view

import android.view.View

internal object ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return true
    }
}
