/*
 * Screen callbacks the presenter uses to show loading, the counselor profile, and the lowest
 * average with its count.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.view;

import synorio.mindcafe.volley.counseling.CounselorProfile;

public interface CounselorProfileView {

    void showAverageRating(String averageRatingString, int numberOfRatings);

    void showRatings(CounselorProfile counselorProfile);

    void showLoading();
}
