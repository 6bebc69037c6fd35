/*
 * Connects a PagePresenter to a PageDataStore, an ItemListener and an optional PageView. Load
 * calls go out to the presenter. Its callbacks (refresh, addItem, removeItem, showOption) copy
 * state into the store, notify the listener and switch the view between loading, content and
 * empty. setPresenter, setDataSource and setListener must be called before any load or callback,
 * because those fields are used without null checks; the view can be attached or detached at any
 * time.
 */
package synorio.mindcafe.ui.view.page.view;

import synorio.mindcafe.ui.view.page.contract.ItemListener;
import synorio.mindcafe.ui.view.page.contract.PageDataStore;
import synorio.mindcafe.ui.view.page.contract.PageView;
import synorio.mindcafe.ui.view.page.presenter.PagePresenter;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.EventPeriod;
import synorio.mindcafe.volley.counseling.PostItNote;

public class PageController {

    private PagePresenter presenter;

    private PageDataStore dataSource;

    private ItemListener listener;

    private PageView viewCallback;

    /**
     * hideLoading is called before showEmpty or showContent on every refresh, and an empty item
     * list selects showEmpty.
     */
    public void refresh() {
        dataSource.setItems(presenter.getItems());
        dataSource.setOptionMap(presenter.getOptionMap());
        dataSource.setTagMap(presenter.getTagMap());
        dataSource.setSortMap(presenter.getSortMap());
        // The listener sees the new data before the view state changes.
        listener.onDataChanged();

        PageView callback = this.viewCallback;
        // Without an attached view, only the store and the listener are updated.
        if (callback != null) {
            callback.hideLoading();
            if (dataSource.getItems().isEmpty()) {
                callback.showEmpty();
            } else {
                callback.showContent();
            }
        }
    }

    public void setView(PageView view) {
        this.viewCallback = view;
    }

    public void detachView() {
        this.viewCallback = null;
    }

    public boolean isLoading() {
        return presenter.isLoading();
    }

    public boolean isHasMore() {
        return presenter.isHasMore();
    }

    /**
     * The result comes back through addItem or removeItem.
     */
    public void submit(String id, String action) {
        presenter.sendCommand(id, action);
    }

    /**
     * A reload clears the store and notifies the listener at once, so old items vanish before the
     * request returns. showLoading runs only for a reload that is not a refresh.
     */
    public void loadPage(boolean isRefresh, boolean reload) {
        if (reload) {
            dataSource.clearState();
            listener.onDataChanged();
        }

        PageView callback = this.viewCallback;
        if (callback != null && !isRefresh && reload) {
            callback.showLoading();
        }

        // With reload false, the presenter continues from its stored cursor.
        presenter.reload(reload);
    }

    /**
     * A reload clears the store right away; otherwise it shows loading. Either way, the page
     * itself loads only after the theme response.
     */
    public void refreshPage(boolean reload) {
        if (reload) {
            dataSource.clearState();
            listener.onDataChanged();
        } else {
            PageView callback = this.viewCallback;
            if (callback != null) {
                callback.showLoading();
            }
        }
        // loadSummary clears the paging cursor even when reload is false.
        presenter.loadSummary(reload);
    }

    public void setDataSource(PageDataStore dataSource) {
        this.dataSource = dataSource;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Handles a reply to a y action. It marks the item by putting an EmptyStub under its id,
     * stores the new count in nEmpathies of the first item whose id matches ignoring case, and
     * reports that item's position.
     */
    public void addItem(String postitId, int empathyValue) {
        EmptyStub empty = new EmptyStub();

        dataSource.getTagMap().put(postitId, empty);

        int count = 0;
        for (PostItNote item : dataSource.getItems()) {
            String id = item.id;

            if (id != null && id.equalsIgnoreCase(postitId)) {
                item.nEmpathies = empathyValue;
                break;
            }
            // count ends as the index of the match, or as the list size when nothing matches; for
            // example, with three items and no match the listener receives 3.
            count++;
        }
        listener.onItemRemoved(count);
        // Every command reply clears the presenter's hasMore flag.
        presenter.setHasMore(false);
    }

    public void setLoading(boolean value) {
        // Forwards the value to the presenter's hasMore flag; the presenter's loading flag is left
        // unchanged.
        presenter.setHasMore(value);
    }

    public void setPresenter(PagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Handles a reply to any other action: it drops the item's tag entry, then updates and reports
     * the item in the same way as addItem.
     */
    public void removeItem(String postitId, int empathyValue) {
        dataSource.getTagMap().remove(postitId);

        int count = 0;
        for (PostItNote item : dataSource.getItems()) {
            String id = item.id;

            if (id != null && id.equalsIgnoreCase(postitId)) {
                item.nEmpathies = empathyValue;
                break;
            }
            count++;
        }

        listener.onItemRemoved(count);
        presenter.setHasMore(false);
    }

    /**
     * A null option means the theme reply held no open theme.
     */
    public void showOption(EventPeriod option) {
        PageView callback = this.viewCallback;
        if (callback != null) {
            callback.showOption(option);
        }
    }
}
