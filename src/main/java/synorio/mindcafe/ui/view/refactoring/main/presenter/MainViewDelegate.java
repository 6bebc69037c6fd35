package synorio.mindcafe.ui.view.refactoring.main.presenter;

import synorio.mindcafe.ui.view.refactoring.main.requests.MainPresenter;
import synorio.mindcafe.ui.view.refactoring.main.view.MainView;
import synorio.mindcafe.volley.counseling.DocumentInfo;
import synorio.mindcafe.volley.counseling.TranslatedName;

import java.util.List;

/**
 * Passes presenter results to a view that may be detached. attachPresenter must run before any
 * method that calls refactorHelper, since those calls do no null check.
 */
public class MainViewDelegate {

    private MainView view;
    private MainPresenter refactorHelper;

    public void showResults(List<TranslatedName> items) {
        // The field is read once into a local, so a detachView between the check and the call
        // cannot leave a null to dereference.
        final MainView v = view;
        if (v != null) {
            v.showItems(items);
        }
    }

    public void setView(MainView view) {
        this.view = view;
    }

    public void finishRefactor() {
        final MainView v = view;
        if (v != null) {
            v.showSelfDiagnosis();
        }
    }

    /**
     * After this, guarded view updates do nothing until setView is called again.
     */
    public void detachView() {
        view = null;
    }

    public void loadBanner(String[] refactorIds) {
        refactorHelper.searchChecklist(refactorIds);
    }

    public void loadCategories() {
        refactorHelper.loadConfig();
        refactorHelper.loadConsent();
        refactorHelper.loadStatus();
    }

    public void checkAppVersion() {
        refactorHelper.loadAppInfo();
    }

    public void loadNoticeCount() {
        refactorHelper.loadChecklist();
    }

    public void loadSelfDiagnosis() {
        refactorHelper.loadDiagnosis();
    }

    public void attachPresenter(MainPresenter refactorHelper) {
        this.refactorHelper = refactorHelper;
    }

    public void setLoading(boolean b) {
        final MainView v = view;
        if (v != null) {
            v.setProgressVisible(b);
        }
    }

    public void showResult(DocumentInfo info) {
        final MainView v = view;
        if (v != null) {
            v.showItem(info);
        }
    }


    public void showMessage(String errorMessage) {
        final MainView v = view;
        if (v != null) {
            v.showError(errorMessage);
        }
    }

    public void showTitle(String contents) {
        final MainView v = view;
        if (v != null) {
            v.showMessage(contents);
        }
    }

    public void registerPushToken(String query) {
        refactorHelper.updateMessageTarget(query);
    }
}
