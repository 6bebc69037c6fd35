/*
 * Mediates between the interactor and a view that can be attached and detached. setInteractor must
 * be called before start or loadSummary. Results arriving while no view is attached are not shown.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.presenter;

import synorio.mindcafe.ui.view.refactoring.counselorProfile.interactor.CounselorProfileInteractor;
import synorio.mindcafe.ui.view.refactoring.counselorProfile.view.CounselorProfileView;
import synorio.mindcafe.volley.counseling.CounselorProfile;

public class CounselorProfilePresenter {


    private CounselorProfileView view;

    private CounselorProfileInteractor interactor;


    public void setView(CounselorProfileView view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public void start() {

        if (view != null) {
            view.showLoading();
        }

        interactor.loadCounselorProfile();

    }

    public void loadSummary(String counselorId) {
        interactor.loadCounselorSummary(counselorId);
    }

    public void setInteractor(CounselorProfileInteractor interactor) {
        this.interactor = interactor;
    }

    public void deliverRatings(CounselorProfile response) {
        if (view != null) {
            view.showRatings(response);
        }
    }

    /**
     * There is no view check here; when the view is detached the call throws a
     * NullPointerException, which is caught and printed, so the result is discarded.
     */
    public void showAverage(String lowestAverageRating, int numberOfRatings) {
        try {
            view.showAverageRating(lowestAverageRating, numberOfRatings);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
