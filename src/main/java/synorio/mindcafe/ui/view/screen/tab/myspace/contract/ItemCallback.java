package synorio.mindcafe.ui.view.screen.tab.myspace.contract;

import synorio.mindcafe.volley.response.MyProfile;

/**
 * Start notification and a click on a user's profile.
 */
public interface ItemCallback {
    void onStart();
    void onItemClick(MyProfile user);
}
