/*
 * Runs on the UI thread with one profile response. If the server reported errors it toasts only
 * the first message; otherwise it hands the counselor profile to the presenter. A null response
 * does nothing.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.interactor;

import android.widget.Toast;

import synorio.mindcafe.volley.response.CounselorListResponse;
import synorio.mindcafe.volley.response.ServerErrorDetail;

import java.util.List;

class ProfileResponseRunnable implements Runnable {

    final CounselorProfileInteractor.ProfileResponseListener listener;
    CounselorListResponse response;

    ProfileResponseRunnable(CounselorProfileInteractor.ProfileResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns itself so the listener can create, fill and post it in one expression.
     */
    final Runnable setResponse(CounselorListResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {

        if (response != null) {
            List<ServerErrorDetail> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                Toast.makeText(listener.interactor.context, errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                listener.interactor.presenter.deliverRatings(response.counselor);
            }
        }
    }

}
