/*
 * Hooks the presenter uses to show refresh or load-more progress and to signal that a load ended.
 */
package synorio.mindcafe.ui.view.counselor.contract;

// view contract
public interface ViewCallback {
    void hideLoading();

    void showLoadingMore();

    void onRefreshed();

    void onLoadFinished();

    void showRefreshing();
}
