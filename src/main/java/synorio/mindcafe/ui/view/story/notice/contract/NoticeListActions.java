/*
 * Contract for redrawing and emptying a notice list, implemented by NoticeListAdapter.
 */
package synorio.mindcafe.ui.view.story.notice.contract;

public interface NoticeListActions {
	void refresh();
	void clear();
}
