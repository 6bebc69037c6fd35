/*
 * Runs on the UI thread after the education request succeeds. EducationResponseListener creates
 * it, and setResponse stores the response and returns this for runOnUiThread. run toasts the first
 * error, or appends each education title plus a newline to the fragment's education text.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.volley.response.EducationListResponse;

class EducationResponseRunnable implements Runnable{
    final CounselorProfileFragment.EducationResponseListener responseListener;
    EducationResponseRunnable(CounselorProfileFragment.EducationResponseListener responseListener) {
        this.responseListener = responseListener;
    }
    EducationListResponse response;

    final Runnable setResponse(final EducationListResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            if (response.errors != null && !response.errors.isEmpty()) {
                Toast.makeText(responseListener.fragment.getActivity(),
                        response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else {
                // The title and text views are made visible only when the list has entries, so a
                // null or empty list keeps the section as laid out.
                if (response.educationList != null && !response.educationList.isEmpty()) {
                    responseListener.fragment.educationTitleTextView.setVisibility(View.VISIBLE);
                    responseListener.fragment.educationTextView.setVisibility(View.VISIBLE);
                    for (EducationListResponse.Education education : response.educationList) {
                        responseListener.fragment.educationTextView.append(education.title + "\n");
                    }
                }
            }
        }
    }
}
