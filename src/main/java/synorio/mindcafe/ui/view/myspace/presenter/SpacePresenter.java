/*
 * Drives a paged list screen. loadItems clears the list on a first-page load, shows the loading
 * indicator unless the request comes from a swipe, and asks the PagedListLoader to load. refresh
 * pushes the loader's items, attachments and extras into the data source, notifies the loading
 * view, and tells the attached view to hide loading and show either the empty state or the
 * content.
 */
package synorio.mindcafe.ui.view.myspace.presenter;

import synorio.mindcafe.ui.view.screen.tab.myspace.contract.LoadCallback;
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.PagingCallback;
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.ResultView;
import synorio.mindcafe.ui.view.screen.tab.myspace.loader.PagedListLoader;

public class SpacePresenter {
    private PagingCallback view;
    private PagedListLoader model;
    private LoadCallback loadingView;
    private ResultView dataSource;

    /**
     * dataSource and loadingView must already be set; after detachView, only the view callbacks
     * are skipped.
     */
    public void refresh() {
        dataSource.showItems(model.getItems());
        dataSource.showAttachments(model.getAttachments());
        dataSource.showExtras(model.getExtras());

        loadingView.onItemsChanged();

        if (view != null) {
            view.onHideLoading();
            if (dataSource.getItems().isEmpty()) {
                view.onShowEmpty();
            } else {
                view.onShowContent();
            }
        }
    }

    public void attachView(PagingCallback view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * Returns the loader's getHasMore value; MyCommentFragment's scroll listener skips paging
     * while it is true.
     */
    public boolean isLoading() {
        return model.getHasMore();
    }

    /**
     * Returns the loader's getKeyword value; MyCommentFragment stops scroll paging when it is
     * null.
     */
    public String getNextPage() {
        return model.getKeyword();
    }

    public void loadItems(boolean activateSwipeLayout, boolean isFirstPage) {
        if (isFirstPage) {
            loadingView.clearItems();
        }

        if (view != null) {
            if (!activateSwipeLayout) {
                view.onShowLoading();
            }
        }

        model.load(isFirstPage);
    }

    public void setDataSource(ResultView dataSource) {
        this.dataSource = dataSource;
    }

    public void setLoadingView(LoadCallback loadingView) {
        this.loadingView = loadingView;
    }

    public void setModel(PagedListLoader model) {
        this.model = model;
    }
}
