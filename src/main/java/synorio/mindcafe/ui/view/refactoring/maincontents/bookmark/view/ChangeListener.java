/*
 * Callback the controller fires whenever the view's bookmark data changes.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view;

public interface ChangeListener {

    void onChanged();
}
