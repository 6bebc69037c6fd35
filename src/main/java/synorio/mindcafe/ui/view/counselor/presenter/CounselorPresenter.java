/*
 * Mediates between the loader and the list screen. startLoad shows a refresh or load-more
 * indicator and asks the loader to fetch; the loader later calls publishResult or finishLoading.
 * publishResult copies the loader's current page into the list view, tells the update listener the
 * old and new counts, and hides progress. The loader, list view and update listener must be set
 * before use, while the view callback may be absent or cleared.
 */
package synorio.mindcafe.ui.view.counselor.presenter;

import synorio.mindcafe.ui.view.counselor.contract.CounselorListView;
import synorio.mindcafe.ui.view.counselor.contract.ListUpdateListener;
import synorio.mindcafe.ui.view.counselor.contract.ViewCallback;
import synorio.mindcafe.ui.view.counselor.model.CounselorListLoader;

import java.util.List;

public class CounselorPresenter {
    private CounselorListView listView;
    private CounselorListLoader loader;
    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void clearViewCallback() {
        this.viewCallback = null;
    }

    private ViewCallback viewCallback;
    private ListUpdateListener listUpdateListener;
    public Boolean isLoading() {
        return loader.isLoading();
    }

    public String getNextPageKey() {
        return loader.getNextPageKey();
    }

    public int getCount(){

        return loader.getCounselors().size();
    }

    /**
     * On refresh the view is cleared and the listener reset first, so prevCount is read after that
     * clear. The listener then gets the count before setItems and the loader's page size. For
     * example, prev 20 and now 20 when the loader holds a 20-item page.
     */
    public void publishResult(boolean refresh) {

        if(refresh) {
            listView.clearItems();
            listUpdateListener.onReset();
        }

        int prevCount = listView.getItems().size();
        listView.setItems(loader.getCounselors());
        listUpdateListener.onItemsChanged(prevCount, loader.getCounselors().size());

        if (viewCallback != null) {
            if (refresh) {
                viewCallback.onRefreshed();
            }
        }
        finishLoading();
    }

    public void finishLoading(){
        if (viewCallback != null) {
            viewCallback.hideLoading();
            viewCallback.onLoadFinished();
        }
    }

    /**
     * refreshing only picks which indicator to show; refresh is what makes the loader reset its
     * cursors and list. The two flags are independent.
     */
    public void startLoad(boolean refreshing, boolean refresh, String queryUrl, Boolean isGroup, Boolean verifiedCounselor, Boolean topLevelCounselor, Boolean teamCounselor, List<String> allAvailableGroupIds){

        if(viewCallback != null){
            if(refreshing){
                viewCallback.showRefreshing();
            }else{
                viewCallback.showLoadingMore();
            }
        }
        loader.load(refresh, queryUrl, isGroup, verifiedCounselor, topLevelCounselor, teamCounselor, allAvailableGroupIds);
    }

    public void setListView(CounselorListView listView) {
        this.listView = listView;
    }

    public void setListUpdateListener(ListUpdateListener listUpdateListener){
        this.listUpdateListener = listUpdateListener;
    }

    public void setLoader(CounselorListLoader loader){
        this.loader = loader;
    }


    public void setLoading(Boolean loading){
        listView.setLoading(loading);
    }
}
