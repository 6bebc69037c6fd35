package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

import synorio.mindcafe.volley.response.MyProfile;

/**
 * The loaded profile, and the notice that loading has finished.
 */
public interface ItemCallback {
    void onLoadFinished();
    void onItemClick(MyProfile user);
}
