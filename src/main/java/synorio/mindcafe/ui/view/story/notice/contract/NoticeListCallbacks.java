package synorio.mindcafe.ui.view.story.notice.contract;

/**
 * Load lifecycle hooks: loading bar off and on, blank view off and on.
 */
public interface NoticeListCallbacks {
	void hideLoading();
	void showLoading();
	void hideBlank();
	void showBlank();
}
