/*
 * Callbacks the presenter uses to tell the screen a load started or finished.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.contract

interface NoticeView {
    fun onLoading()

    fun onLoaded()
}
