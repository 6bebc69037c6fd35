package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

/**
 * Redraws the list after a page is added, or clears it before the first page loads again.
 */
public interface LoadCallback {
    void onItemsChanged();
    void clearItems();
}
