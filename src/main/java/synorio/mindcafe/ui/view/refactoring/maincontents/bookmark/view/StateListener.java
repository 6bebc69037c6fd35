/*
 * Screen-state callbacks the controller drives for loading, empty, filled and reset states.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view;

public interface StateListener {
    void showItems();
    void showEmpty();
    void onUpdated();
    void onReset();
    void showLoading();
}
