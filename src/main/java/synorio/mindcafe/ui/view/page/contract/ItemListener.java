/*
 * Callback for a change to the whole list or at one list position.
 */
package synorio.mindcafe.ui.view.page.contract;

public interface ItemListener {

    void onDataChanged();

    void onItemRemoved(int i);
}
