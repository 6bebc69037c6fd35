package synorio.mindcafe.ui.view.story.notice.contract;

/**
 * Load lifecycle hooks: started, finished, nothing returned, failed.
 */
public interface NoticeListCallbacks {
	void onStart();
	void onComplete();
	void onEmpty();
	void onError();
}
