/*
 * Screen callbacks for the loading, content and empty states and for the current theme.
 */
package synorio.mindcafe.ui.view.page.contract;

import synorio.mindcafe.volley.counseling.EventPeriod;

public interface PageView {
    void showLoading();
    void hideLoading();
    void showContent();
    void showEmpty();

    void showOption(EventPeriod value);
}
