/*
 * Runs on the UI thread after the fragment's career request succeeds. CareerResponseListener
 * creates it, and setResponse stores the parsed response and returns this same object so it can go
 * straight to runOnUiThread. run then either toasts the first server error or lists the career
 * titles in the fragment's career views.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.volley.response.CareerListResponse;

class CareerResponseRunnable implements Runnable{
    final CounselorProfileFragment.CareerResponseListener responseListener;
    CareerResponseRunnable(CounselorProfileFragment.CareerResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    CareerListResponse response;

    final Runnable setResponse(final CareerListResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            // Errors take precedence: when any are present the careers are not shown, even if the
            // list is filled.
            if (response.errors != null && response.errors.size() > 0) {
                Toast.makeText( responseListener.fragment.getActivity(),
                        response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else {
                if (response.careers != null && !response.careers.isEmpty()) {
                    responseListener.fragment.careerTitleTextView.setVisibility(View.VISIBLE);
                    responseListener.fragment.careerTextView.setVisibility(View.VISIBLE);
                    for (CareerListResponse.Career career : response.careers) {
                        // Each title is followed by a newline, so careers A and B give "A\nB\n";
                        // with a null or empty list both views keep their layout visibility.
                        responseListener.fragment.careerTextView.append(career.title + "\n");
                    }
                }
            }
        }
    }
}
