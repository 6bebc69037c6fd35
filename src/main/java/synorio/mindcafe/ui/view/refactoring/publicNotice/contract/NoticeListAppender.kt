/*
 * Lets the presenter append a fetched page to the displayed notices.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.contract

import synorio.mindcafe.volley.counseling.Memo

interface NoticeListAppender {
    fun addNotices(notices: MutableList<Memo>)
}
