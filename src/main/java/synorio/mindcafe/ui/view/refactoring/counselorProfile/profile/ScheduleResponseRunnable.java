/*
 * Delivers the schedule response on the UI thread. ScheduleResponseListener creates it, and
 * setResponse stores the response and returns this for runOnUiThread. run toasts the first error
 * or hands the schedule list to showSchedule.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.widget.Toast;

import synorio.mindcafe.volley.response.CounselorScheduleResponse;

class ScheduleResponseRunnable implements Runnable{
    final CounselorProfileFragment.ScheduleResponseListener responseListener;
    ScheduleResponseRunnable(CounselorProfileFragment.ScheduleResponseListener responseListener) {
        this.responseListener = responseListener;
    }
    CounselorScheduleResponse response;

    final Runnable setResponse(final CounselorScheduleResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            if (response.errors != null && response.errors.size() > 0) {
                Toast.makeText(responseListener.fragment.getActivity(),
                        response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                // With a null list showSchedule is never called, so even the time zone label stays
                // unset.
                if (response.counselorSimpleSchedules != null) {
                    responseListener.fragment.showSchedule(response.counselorSimpleSchedules);
                }
            }
        }
    }
}
