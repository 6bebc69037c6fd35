/*
 * Switches a paged screen between loading, empty and content display.
 */
package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

public interface PagingCallback {
    void onShowLoading();
    void onHideLoading();
    void onShowEmpty();
    void onShowContent();
}
