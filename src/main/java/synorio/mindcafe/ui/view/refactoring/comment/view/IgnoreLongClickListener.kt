/*
 * A shared long-click listener that leaves every long press unhandled.
 */
package synorio.mindcafe.ui.view.refactoring.comment.view

import android.view.View

internal object IgnoreLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return false
    }
}
