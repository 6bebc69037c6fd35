/*
 * Coordinates a notice list screen: the session loader supplies items and loading state, the item
 * list holds them, the actions object is refreshed or cleared, and an optional view gets loading
 * and blank-state calls. All three setters must run before onResume, hasSession or updateState,
 * since those use the fields without null checks; only the view may be null, between clearView and
 * the next setView.
 */
package synorio.mindcafe.ui.view.screen.notice.presenter;

import synorio.mindcafe.ui.view.story.loader.StoryListLoader;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeItemList;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeListActions;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeListCallbacks;

public class ContentPresenter {
    private NoticeItemList settings;
    private NoticeListCallbacks view;
    private NoticeListActions loader;
    private StoryListLoader session;

    /**
     * The blank check reads the list just copied from the session, so zero session items leads to
     * showBlank and one or more to hideBlank.
     */
    public void onResume() {
        settings.setItems(session.getItems());
        loader.refresh();

        if (view != null) {
            view.hideLoading();
            if (settings.getItems().isEmpty()) {
                view.showBlank();
            } else {
                view.hideBlank();
            }
        }
    }

    public void setView(NoticeListCallbacks view) {
        this.view = view;
    }

    public void clearView() {
        this.view = null;
    }

    public boolean hasSession() {
        return session.isLoading();
    }

    public void refreshView() {
        if (view != null) {
            view.hideLoading();
        }
    }

    /**
     * A transition clears the actions before loading. Defer only suppresses showLoading; the load
     * itself always runs.
     */
    public void updateState(boolean defer, boolean isTransition) {
        if (isTransition) {
            loader.clear();
        }

        if (view != null && !defer) {
            view.showLoading();
        }

        session.load(isTransition);
    }

    public void setSettings(NoticeItemList sSettings) {
        this.settings = sSettings;
    }

    public void setLoader(NoticeListActions sLoader) {
        this.loader = sLoader;
    }

    public void setSession(StoryListLoader sSession) {
        this.session = sSession;
    }
}
