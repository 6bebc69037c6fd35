/*
 * Lets the presenter redraw or empty the notice list without knowing the adapter.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.contract

interface NoticeAdapterView {
    fun refresh()

    fun clearNotices()
}
