/*
 * Connects the profile header to its ItemLoader: reload asks the loader to load, and bindProfile
 * gives a profile to the view and then reports that loading finished. bindProfile does nothing
 * once detachView has cleared the view, and reload requires setModel first.
 */
package synorio.mindcafe.ui.view.myspace.presenter;

import synorio.mindcafe.ui.view.screen.tab.myspace.contract.ItemCallback;
import synorio.mindcafe.ui.view.screen.tab.myspace.loader.ItemLoader;
import synorio.mindcafe.volley.response.MyProfile;

public class ProfilePresenter {
    private ItemCallback view;
    private ItemLoader loader;

    public void setView(ItemCallback view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void reload() {
        loader.load();
    }

    public void setModel(ItemLoader model) {
        this.loader = model;
    }

    public void bindProfile(MyProfile profile) {
        if (view != null) {
            view.onItemClick(profile);
            view.onLoadFinished();
        }
    }
}
