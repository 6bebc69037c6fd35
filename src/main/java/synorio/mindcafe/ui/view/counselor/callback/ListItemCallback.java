/*
 * Callback pair: a selected page index and a refresh request.
 */
package synorio.mindcafe.ui.view.counselor.callback;

public interface ListItemCallback {
    void onPageSelected(int i);

    void onRefresh();
}
