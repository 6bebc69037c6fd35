/*
 * Callbacks the presenter fires when the list is reset or its item count changes.
 */
package synorio.mindcafe.ui.view.counselor.contract;

public interface ListUpdateListener {
    public void onReset();
    public void onItemsChanged(int prevCount, int nowCount);
}
