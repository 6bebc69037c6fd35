/*
 * Shows one counselor's profile screen for the counselorId fragment argument. onCreateView binds
 * every view and wires four tab headers that scroll a NestedScrollView to the message, career,
 * review or schedule section. It also adds a scroll listener that highlights whichever section is
 * on screen, then fires five Volley requests (profile, career, education, reviews, schedule) on
 * one shared queue with one retry policy. Each success listener hands its response to a matching
 * response runnable run on the UI thread, which writes into the package-private view fields
 * directly; review paging state lives in cursor and timestamp, which ReviewResponseRunnable
 * advances.
 */
package synorio.mindcafe.ui.view.refactoring.counselorProfile.profile;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CareersRequest;
import synorio.mindcafe.volley.request.CounselorReviewRequest;
import synorio.mindcafe.volley.request.CounselorSimpleScheduleRequest;
import synorio.mindcafe.volley.request.CounselorsRequest;
import synorio.mindcafe.volley.request.EducationListRequest;
import synorio.mindcafe.volley.response.CareerListResponse;
import synorio.mindcafe.volley.response.CounselorListResponse;
import synorio.mindcafe.volley.response.CounselorReviewResponse;
import synorio.mindcafe.volley.response.CounselorScheduleResponse;
import synorio.mindcafe.volley.response.EducationListResponse;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.CounselorSchedule;
import synorio.mindcafe.volley.counseling.PrefetchedImageInfoNew;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CounselorProfileFragment extends Fragment {

    /**
     * Records which section the scroll listener last highlighted; its order matches the indexes 0
     * to 3 that selectTab takes.
     */
    public enum Tab {
        MESSAGE,
        CAREER,
        REVIEW,
        SCHEDULE
    }

    /**
     * Tab header widgets: the click listeners sit on the layouts, while selectTab restyles each
     * tab's image and text.
     */
    AppBarLayout appBarLayout;
    NestedScrollView nestedScrollView;
    RelativeLayout messageTabLayout;
    RelativeLayout careerTabLayout;
    RelativeLayout reviewTabLayout;
    RelativeLayout scheduleTabLayout;
    ImageView messageTabImageView;
    ImageView careerTabImageView;
    ImageView reviewTabImageView;
    ImageView scheduleTabImageView;
    TextView messageTabTextView;
    TextView careerTabTextView;
    TextView reviewTabTextView;
    TextView scheduleTabTextView;

    /**
     * Section containers and their content, written directly by the response runnables through
     * their listener's fragment field, which is why these fields are package-private rather than
     * private.
     */
    LinearLayout counselorMessageLayout;
    LinearLayout counselorMessageListLayout;
    LinearLayout youtubeLayout;
    YouTubePlayerView youTubePlayerView;
    LinearLayout careerLayout;
    /**
     * The career and education title and text views are made visible only by a response whose list
     * has at least one entry.
     */
    TextView careerTitleTextView;
    TextView careerTextView;
    TextView educationTitleTextView;
    TextView educationTextView;
    /**
     * Hidden together with the review tab by ReviewResponseRunnable when no review row has been
     * added.
     */
    LinearLayout reviewLayout;
    LinearLayout reviewListLayout;
    /**
     * Shown only while the last review page came back with exactly five reviews.
     */
    TextView loadMoreReviewTextView;
    LinearLayout scheduleLayout;
    /**
     * Filled by showSchedule with the device's time zone, and only once a schedule list arrives.
     */
    TextView timezoneTextView;
    /**
     * Schedule grid of four slots per weekday; showSchedule only ever switches a slot to the mint
     * dot, so any slot it does not touch keeps its layout image.
     */
    ImageView monday1ImageView;
    ImageView monday2ImageView;
    ImageView monday3ImageView;
    ImageView monday4ImageView;
    ImageView tuesday1ImageView;
    ImageView tuesday2ImageView;
    ImageView tuesday3ImageView;
    ImageView tuesday4ImageView;
    ImageView wednesday1ImageView;
    ImageView wednesday2ImageView;
    ImageView wednesday3ImageView;
    ImageView wednesday4ImageView;
    ImageView thursday1ImageView;
    ImageView thursday2ImageView;
    ImageView thursday3ImageView;
    ImageView thursday4ImageView;
    ImageView friday1ImageView;
    ImageView friday2ImageView;
    ImageView friday3ImageView;
    ImageView friday4ImageView;
    ImageView saturday1ImageView;
    ImageView saturday2ImageView;
    ImageView saturday3ImageView;
    ImageView saturday4ImageView;
    ImageView sunday1ImageView;
    ImageView sunday2ImageView;
    ImageView sunday3ImageView;
    ImageView sunday4ImageView;

    /**
     * Header views filled by showProfile from the profile response.
     */
    ImageView counselorImageView;
    LinearLayout busyLayout;
    TextView counselorNameTextView;
    TextView counselorMessageTextView;
    /**
     * Page cursor sent with the review query; null for the first request and replaced by each
     * response's nextP when present.
     */
    String cursor;
    /**
     * Sent alongside cursor as the query timestamp and replaced by each response's nextRt when
     * present.
     */
    Long timestamp;

    /**
     * Shared queue from RequestQueueHolder; it must be set before any request method runs, which
     * onCreateView does before issuing them.
     */
    com.android.volley.RequestQueue requestQueue;
    /**
     * One retry policy instance handed to setRetryPolicy on every request this fragment sends, so
     * all of them retry the same way.
     */
    CustomRetryPolicy requestTag;
    /**
     * Busy flag from the last profile shown; null until the profile response arrives, and null is
     * treated as not busy.
     */
    Boolean busy;
    com.bumptech.glide.RequestManager glideRequestManager;
    /**
     * Counselor every request asks for; showSchedule compares it case-insensitively against each
     * schedule entry.
     */
    String counselorId;

    /**
     * Returns whatever showProfile last stored, so a caller sees null before the profile response
     * has been applied.
     */
    public Boolean getBusy() {
        return busy;
    }

    /**
     * Resets all four tabs to grey, normal weight and the unselected drawable, then restyles only
     * the tab at index type (0 message, 1 career, 2 review, 3 schedule) in bold teal with the
     * selected drawable. Any other value leaves every tab unselected; resetting first keeps at
     * most one tab highlighted however often this is called.
     */
    private void selectTab(int type) {
        messageTabTextView.setTextColor(Color.parseColor("#868686"));
        careerTabTextView.setTextColor(Color.parseColor("#868686"));
        reviewTabTextView.setTextColor(Color.parseColor("#868686"));
        scheduleTabTextView.setTextColor(Color.parseColor("#868686"));

        messageTabTextView.setTypeface(null, Typeface.NORMAL);
        careerTabTextView.setTypeface(null, Typeface.NORMAL);
        reviewTabTextView.setTypeface(null, Typeface.NORMAL);
        scheduleTabTextView.setTypeface(null, Typeface.NORMAL);

        messageTabImageView.setImageResource(R.drawable.counselor_profile_tab_unselected);
        careerTabImageView.setImageResource(R.drawable.counselor_profile_tab_unselected);
        reviewTabImageView.setImageResource(R.drawable.counselor_profile_tab_unselected);
        scheduleTabImageView.setImageResource(R.drawable.counselor_profile_tab_unselected);

        switch (type) {
            case 0:
                messageTabImageView.setImageResource(R.drawable.counselor_profile_tab_selected);
                messageTabTextView.setTypeface(null, Typeface.BOLD);
                messageTabTextView.setTextColor(Color.parseColor("#3c9892"));
                break;
            case 1:
                careerTabImageView.setImageResource(R.drawable.counselor_profile_tab_selected);
                careerTabTextView.setTypeface(null, Typeface.BOLD);
                careerTabTextView.setTextColor(Color.parseColor("#3c9892"));
                break;
            case 2:
                reviewTabImageView.setImageResource(R.drawable.counselor_profile_tab_selected);
                reviewTabTextView.setTypeface(null, Typeface.BOLD);
                reviewTabTextView.setTextColor(Color.parseColor("#3c9892"));
                break;
            case 3:
                scheduleTabImageView.setImageResource(R.drawable.counselor_profile_tab_selected);
                scheduleTabTextView.setTypeface(null, Typeface.BOLD);
                scheduleTabTextView.setTextColor(Color.parseColor("#3c9892"));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against container; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_counselor_profile, null);

        // Queue and retry policy are created first because the request calls at the end of this
        // method use both.
        requestQueue = RequestQueueHolder.getInstance(getActivity()).getRequestQueue();
        requestTag = new CustomRetryPolicy();
        // Glide is only set up when getActivity() returns non-null. showProfile loads the portrait through
        // this manager.
        if (getActivity() != null) {
            glideRequestManager = com.bumptech.glide.Glide.with(getActivity());
        }

        if (getArguments() != null) {
            // When the key is absent the current field value is kept, which is null on a freshly
            // created fragment.
            this.counselorId = getArguments().getString("counselorId", counselorId);
        }

        // All view lookups happen before the requests below are queued, so every field a response
        // runnable writes to is already bound when a response arrives.
        counselorImageView = view.findViewById(R.id.counselor_image_view);
        busyLayout = view.findViewById(R.id.busy_layout);
        counselorNameTextView = view.findViewById(R.id.counselor_name_text_view);
        counselorMessageTextView = view. findViewById(R.id.counselor_message_text_view);

        appBarLayout = view.findViewById(R.id.app_bar_layout);
        nestedScrollView = view.findViewById(R.id.nested_scroll_view);

        messageTabLayout = view.findViewById(R.id.counselor_message_tab_layout);
        messageTabImageView = view.findViewById(R.id.counselor_message_tab_image_view);
        messageTabTextView = view.findViewById(R.id.counselor_message_tab_text_view);
        counselorMessageLayout = view.findViewById(R.id.counselor_message_layout);
        counselorMessageListLayout = view.findViewById(R.id.counselor_message_list_layout);
        youtubeLayout = view.findViewById(R.id.youtube_layout);
        youTubePlayerView = view.findViewById(R.id.youtube_player_view);

        careerTabLayout = view.findViewById(R.id.counselor_career_tab_layout);
        careerTabImageView = view.findViewById(R.id.counselor_career_tab_image_view);
        careerTabTextView = view.findViewById(R.id.counselor_career_tab_text_view);
        careerLayout = view.findViewById(R.id.counselor_career_layout);
        careerTitleTextView = view.findViewById(R.id.counselor_career_title_text_view);
        careerTextView = view.findViewById(R.id.counselor_career_text_view);
        educationTitleTextView = view.findViewById(R.id.counselor_education_title_text_view);
        educationTextView = view.findViewById(R.id.counselor_education_text_view);

        reviewTabLayout = view.findViewById(R.id.counselor_review_tab_layout);
        reviewTabImageView = view.findViewById(R.id.counselor_review_tab_image_view);
        reviewTabTextView = view.findViewById(R.id.counselor_review_tab_text_view);
        reviewLayout = view.findViewById(R.id.counselor_review_layout);
        reviewListLayout = view.findViewById(R.id.counselor_review_list_layout);
        loadMoreReviewTextView = view.findViewById(R.id.load_more_review_text_view);

        scheduleTabLayout = view.findViewById(R.id.counselor_schedule_tab_layout);
        scheduleTabImageView = view.findViewById(R.id.counselor_schedule_tab_image_view);
        scheduleTabTextView = view.findViewById(R.id.counselor_schedule_tab_text_view);
        scheduleLayout = view.findViewById(R.id.counselor_schedule_layout);
        timezoneTextView = view.findViewById(R.id.timezone_text_view);

        // Schedule
        android.widget.RelativeLayout mon1Layout = view.findViewById(R.id.mon1);
        android.widget.RelativeLayout mon2Layout = view.findViewById(R.id.mon2);
        android.widget.RelativeLayout mon3Layout = view.findViewById(R.id.mon3);
        android.widget.RelativeLayout mon4Layout = view.findViewById(R.id.mon4);
        android.widget.RelativeLayout tue1Layout = view.findViewById(R.id.tue1);
        android.widget.RelativeLayout tue2Layout = view.findViewById(R.id.tue2);
        android.widget.RelativeLayout tue3Layout = view.findViewById(R.id.tue3);
        android.widget.RelativeLayout tue4Layout = view.findViewById(R.id.tue4);
        android.widget.RelativeLayout wed1Layout = view.findViewById(R.id.wed1);
        android.widget.RelativeLayout wed2Layout = view.findViewById(R.id.wed2);
        android.widget.RelativeLayout wed3Layout = view.findViewById(R.id.wed3);
        android.widget.RelativeLayout wed4Layout = view.findViewById(R.id.wed4);
        android.widget.RelativeLayout thu1Layout = view.findViewById(R.id.thu1);
        android.widget.RelativeLayout thu2Layout = view.findViewById(R.id.thu2);
        android.widget.RelativeLayout thu3Layout = view.findViewById(R.id.thu3);
        android.widget.RelativeLayout thu4Layout = view.findViewById(R.id.thu4);
        android.widget.RelativeLayout fri1Layout = view.findViewById(R.id.fri1);
        android.widget.RelativeLayout fri2Layout = view.findViewById(R.id.fri2);
        android.widget.RelativeLayout fri3Layout = view.findViewById(R.id.fri3);
        android.widget.RelativeLayout fri4Layout = view.findViewById(R.id.fri4);
        android.widget.RelativeLayout sat1Layout = view.findViewById(R.id.sat1);
        android.widget.RelativeLayout sat2Layout = view.findViewById(R.id.sat2);
        android.widget.RelativeLayout sat3Layout = view.findViewById(R.id.sat3);
        android.widget.RelativeLayout sat4Layout = view.findViewById(R.id.sat4);
        android.widget.RelativeLayout sun1Layout = view.findViewById(R.id.sun1);
        android.widget.RelativeLayout sun2Layout = view.findViewById(R.id.sun2);
        android.widget.RelativeLayout sun3Layout = view.findViewById(R.id.sun3);
        android.widget.RelativeLayout sun4Layout = view.findViewById(R.id.sun4);

        // The 28 slot dots, four per weekday in day order, matching the four hour ranges
        // showSchedule tests.
        monday1ImageView = view.findViewById(R.id.mon1_image_view);
        monday2ImageView = view.findViewById(R.id.mon2_image_view);
        monday3ImageView = view.findViewById(R.id.mon3_image_view);
        monday4ImageView = view.findViewById(R.id.mon4_image_view);
        tuesday1ImageView = view.findViewById(R.id.tue1_image_view);
        tuesday2ImageView = view.findViewById(R.id.tue2_image_view);
        tuesday3ImageView = view.findViewById(R.id.tue3_image_view);
        tuesday4ImageView = view.findViewById(R.id.tue4_image_view);
        wednesday1ImageView = view.findViewById(R.id.web1_image_view);
        wednesday2ImageView = view.findViewById(R.id.web2_image_view);
        wednesday3ImageView = view.findViewById(R.id.web3_image_view);
        wednesday4ImageView = view.findViewById(R.id.web4_image_view);
        thursday1ImageView = view.findViewById(R.id.thu1_image_view);
        thursday2ImageView = view.findViewById(R.id.thu2_image_view);
        thursday3ImageView = view.findViewById(R.id.thu3_image_view);
        thursday4ImageView = view.findViewById(R.id.thu4_image_view);
        friday1ImageView = view.findViewById(R.id.fri1_image_view);
        friday2ImageView = view.findViewById(R.id.fri2_image_view);
        friday3ImageView = view.findViewById(R.id.fri3_image_view);
        friday4ImageView = view.findViewById(R.id.fri4_image_view);
        saturday1ImageView = view.findViewById(R.id.sat1_image_view);
        saturday2ImageView = view.findViewById(R.id.sat2_image_view);
        saturday3ImageView = view.findViewById(R.id.sat3_image_view);
        saturday4ImageView = view.findViewById(R.id.sat4_image_view);
        sunday1ImageView = view.findViewById(R.id.sun1_image_view);
        sunday2ImageView = view.findViewById(R.id.sun2_image_view);
        sunday3ImageView = view.findViewById(R.id.sun3_image_view);
        sunday4ImageView = view.findViewById(R.id.sun4_image_view);

        // The message tab expands the app bar and scrolls to the top of the message section, while
        // the other three tabs collapse the bar before scrolling.
        messageTabLayout.setOnClickListener(view1 -> {
            appBarLayout.setExpanded(true);
            nestedScrollView.scrollTo(0, counselorMessageLayout.getTop());
            // Selecting explicitly matters because the scroll listener only fires when the
            // position actually changes, so clicking the tab for the current position would
            // otherwise highlight nothing.
            selectTab(0);
        });

        careerTabLayout.setOnClickListener(view1 -> {
            appBarLayout.setExpanded(false);
            nestedScrollView.scrollTo(0, (int) careerLayout.getTop());
            selectTab(1);
        });

        reviewTabLayout.setOnClickListener(view1 -> {
            appBarLayout.setExpanded(false);
            nestedScrollView.scrollTo(0, (int) reviewLayout.getTop());
            selectTab(2);
        });

        scheduleTabLayout.setOnClickListener(view1 -> {
            appBarLayout.setExpanded(false);
            // Target is the last child's measured height minus the viewport's, the furthest the
            // view can scroll: with 3000 px of content and a 1200 px viewport it scrolls to 1800,
            // the very bottom.
            nestedScrollView.scrollTo(0, (int)(nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1).getMeasuredHeight() - nestedScrollView.getMeasuredHeight()));
            selectTab(3);
        });

        // rect serves only as an output buffer: each getLocalVisibleRect call below overwrites it,
        // so the hit-rect values are never read.
        Rect rect = new Rect();
        nestedScrollView.getHitRect(rect);

        // The four checks run in the order message, career, review, schedule, and each may
        // overwrite the previous one. When several sections are partly on screen, the last of them
        // in that order ends up selected; currentTab only skips re-selecting the tab that is
        // already current.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener(){
            // Listener-local state starting at MESSAGE and separate from tab clicks, so a
            // highlight chosen by a click can be replaced on the next scroll event.
            public Tab currentTab = Tab.MESSAGE;

            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (currentTab != Tab.MESSAGE) {
                    // getLocalVisibleRect returns true while any part of the view is on screen,
                    // not only when it is fully visible.
                    if (counselorMessageLayout.getLocalVisibleRect(rect)) {
                        int layoutBottom = counselorMessageLayout.getBottom();
                        selectTab(0);
                        currentTab = Tab.MESSAGE;
                    }
                }

                if (currentTab != Tab.CAREER) {
                    if (careerLayout.getLocalVisibleRect(rect)) {
                        selectTab(1);
                        currentTab = Tab.CAREER;
                    }
                }

                if (currentTab != Tab.REVIEW) {
                    // Review is only considered while its layout is VISIBLE, so a review section
                    // hidden for having no reviews never takes the highlight.
                    if (reviewLayout.getVisibility() == View.VISIBLE) {
                        if (reviewLayout.getLocalVisibleRect(rect)) {
                            selectTab(2);
                            currentTab = Tab.REVIEW;
                        }
                    }
                }

                if (currentTab != Tab.SCHEDULE) {
                    if (scheduleLayout.getLocalVisibleRect(rect)) {
                        selectTab(3);
                        currentTab = Tab.SCHEDULE;
                    }
                }
            }
        });

        // The five requests are independent and may complete in any order; each runnable writes
        // only to its own section's views, so no ordering between them is required.
        requestProfile();
        requestCareer();
        requestEducation();
        requestReviews();
        requestSchedule();

        return view;
    }

    /**
     * Asks for the careers of counselorId via setUids; success flows to CareerResponseListener and
     * then to CareerResponseRunnable on the UI thread.
     */
    public void requestCareer() {
        CareersRequest.CareersParams careersParams =
                new CareersRequest.CareersParams();
        careersParams.setUids(counselorId);
        com.android.volley.Request careersRequest =
                CareersRequest.createCareersRequest(
                        getActivity(),
                        careersParams,
                        new CareerResponseListener(),
                        new CareerErrorListener());

        careersRequest.setRetryPolicy(requestTag);
        requestQueue.add(careersRequest);
    }

    /**
     * Same shape as requestCareer, but for the education list, ending in
     * EducationResponseRunnable.
     */
    public void requestEducation() {
        EducationListRequest.EducationListParams educationListParams =
                new EducationListRequest.EducationListParams();
        educationListParams.setUids(counselorId);
        com.android.volley.Request educationListRequest =
                EducationListRequest.create(
                        getActivity(),
                        educationListParams,
                        new EducationResponseListener(),
                        new EducationErrorListener());

        educationListRequest.setRetryPolicy(requestTag);
        requestQueue.add(educationListRequest);
    }

    /**
     * Fetches the single counselor record; ProfileResponseRunnable then calls showProfile and
     * builds the video and message sections.
     */
    public void requestProfile() {

        com.android.volley.Request request =
                CounselorsRequest.createCounselorRequest(getActivity(), counselorId,
                        new ProfileResponseListener(),
                        new ProfileErrorListener());

        request.setRetryPolicy(requestTag);
        requestQueue.add(request);
    }

    /**
     * Fetches the next page of recommended reviews with summary info, five at a time. cursor and
     * timestamp are null on the first call and then carry what ReviewResponseRunnable stored from
     * the previous page, so a call from the load-more button continues the list rather than
     * restarting it. The limit of 5 must match the page-size check in ReviewResponseRunnable that
     * decides whether more pages may exist.
     */
    public void requestReviews() {

        CounselorReviewRequest.CounselorReviewQuery counselorReviewQuery =
                new CounselorReviewRequest.CounselorReviewQuery();
        counselorReviewQuery.setCounselorIds(counselorId);
        counselorReviewQuery.setRecommended(Boolean.TRUE);
        counselorReviewQuery.setSummaryInfo(Boolean.TRUE);
        counselorReviewQuery.setLimit(5);
        counselorReviewQuery.setPage(cursor);
        counselorReviewQuery.setTimestamp(timestamp);

        com.android.volley.Request counselorReviewRequest =
                CounselorReviewRequest.create(
                        getActivity(),
                        counselorReviewQuery,
                        null,
                        new ReviewResponseListener(),
                        new ReviewErrorListener());

        counselorReviewRequest.setRetryPolicy(requestTag);
        requestQueue.add(counselorReviewRequest);
    }

    /**
     * Fills the header from a profile: portrait, busy badge, name and message title. A null
     * profile changes nothing.
     */
    public void showProfile(CounselorProfile counselorProfile) {
        if (counselorProfile != null) {
            if (counselorProfile.prefetchedImageInfosNew != null) {
                PrefetchedImageInfoNew prefetchedImageInfoNew = null;
                // Takes the first entry whose type and source strings both match; if none match,
                // or the match has a null url, the image view keeps what it already shows.
                for (PrefetchedImageInfoNew infoNew : counselorProfile.prefetchedImageInfosNew) {
                    if ("profile-new".equals(infoNew.imageTypeString) && "cropped-cover-image-new".equals(infoNew.imageSourceTypeString)) {
                        prefetchedImageInfoNew = infoNew;
                        break;
                    }
                }

                if (prefetchedImageInfoNew != null && prefetchedImageInfoNew.url != null) {
                    // The bitmap is center-cropped to the view and cross-faded in over the current
                    // drawable.
                    com.bumptech.glide.RequestBuilder requestBuilder = glideRequestManager.load(prefetchedImageInfoNew.url)
                            .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CenterCrop()));
                    requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(counselorImageView);
                }
            }

            // Stored for getBusy; the badge is shown only for a true value, while false or null
            // hides it.
            busy = counselorProfile.isBusy;
            if (busy != null && busy) {
                busyLayout.setVisibility(View.VISIBLE);
            } else {
                busyLayout.setVisibility(View.GONE);
            }

            counselorNameTextView.setBackground(null);
            // The name falls back to the counselor string resource only when nickname is null; an
            // empty nickname is still shown as is.
            String counselorName = getResources().getString(R.string.counselor);
            if (counselorProfile.nickname != null) {
                counselorName = counselorProfile.nickname;
            }
            counselorNameTextView.setText(counselorName);

            // Text and background change only when a title exists, so without one the view keeps
            // its layout text and background.
            if (counselorProfile.messageTitle != null) {
                counselorMessageTextView.setText(counselorProfile.messageTitle);
                counselorMessageTextView.setBackground(null);
            }
        }
    }

    /**
     * Success listener for requestProfile. Its fragment field is what ProfileResponseRunnable
     * dereferences for every view. When the fragment has no activity the response is dropped;
     * otherwise runOnUiThread runs the runnable at once if already on the UI thread, or posts it.
     */
    class ProfileResponseListener extends AbstractCustomSuccessListener<CounselorListResponse> {
        final CounselorProfileFragment fragment = CounselorProfileFragment.this;

        private ProfileResponseListener() {}

        @Override
        protected void handleResponse(CounselorListResponse response) throws BreakException {
            Activity activity = CounselorProfileFragment.this.getActivity();
            if (activity != null) {
                Runnable responseRunnable = (new ProfileResponseRunnable(this)).setResponse(response);
                activity.runOnUiThread(responseRunnable);
            }
        }
    }

    /**
     * Error listeners add no behaviour of their own; failures are left entirely to
     * ApiErrorListener.
     */
    private class ProfileErrorListener extends ApiErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Same pattern as ProfileResponseListener, feeding CareerResponseRunnable.
     */
    class CareerResponseListener extends AbstractCustomSuccessListener<CareerListResponse> {
        final CounselorProfileFragment fragment = CounselorProfileFragment.this;

        private CareerResponseListener() {}

        @Override
        protected void handleResponse(CareerListResponse response) throws BreakException {
            Activity activity = CounselorProfileFragment.this.getActivity();
            if (activity != null) {
                Runnable responseRunnable = (new CareerResponseRunnable(this)).setResponse(response);
                activity.runOnUiThread(responseRunnable);
            }
        }
    }

    private class CareerErrorListener extends ApiErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Same pattern as ProfileResponseListener, feeding EducationResponseRunnable.
     */
    class EducationResponseListener extends AbstractCustomSuccessListener<EducationListResponse> {
        final CounselorProfileFragment fragment = CounselorProfileFragment.this;

        private EducationResponseListener() {}

        @Override
        protected void handleResponse(EducationListResponse response) throws BreakException {
            Activity activity = CounselorProfileFragment.this.getActivity();
            if (activity != null) {
                Runnable responseRunnable = (new EducationResponseRunnable(this)).setResponse(response);
                activity.runOnUiThread(responseRunnable);
            }
        }
    }

    private class EducationErrorListener extends ApiErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Same pattern as ProfileResponseListener, feeding ReviewResponseRunnable; one instance is
     * created per review page requested.
     */
    class ReviewResponseListener extends AbstractCustomSuccessListener<CounselorReviewResponse> {
        final CounselorProfileFragment fragment = CounselorProfileFragment.this;

        private ReviewResponseListener() {}

        @Override
        protected void handleResponse(CounselorReviewResponse response) throws BreakException {
            Activity activity = CounselorProfileFragment.this.getActivity();
            if (activity != null) {
                Runnable runnable = (new ReviewResponseRunnable(this)).setResponse(response);
                activity.runOnUiThread(runnable);
            }
        }
    }

    private class ReviewErrorListener extends ApiErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Requests the simple weekly schedule via setCids; the returned list may hold several
     * counselors, and showSchedule keeps only the entry matching counselorId.
     */
    private void requestSchedule() {

        CounselorSimpleScheduleRequest.CounselorSimpleScheduleParams counselorSimpleScheduleParams =
                new CounselorSimpleScheduleRequest.CounselorSimpleScheduleParams();
        counselorSimpleScheduleParams.setCids(counselorId);
        com.android.volley.Request counselorScheduleRequest =
                CounselorSimpleScheduleRequest.create(
                        getActivity(),
                        counselorSimpleScheduleParams,
                        new ScheduleResponseListener(),
                        new ScheduleErrorListener());
        counselorScheduleRequest.setRetryPolicy(requestTag);
        requestQueue.add(counselorScheduleRequest);
    }

    // Each day's value is a bit mask of hours; bits 8 to 23 fill four slots of four hours each.
    final void showSchedule (List<CounselorSchedule> costSchedules) {
        // The label uses the device's default time zone, not one from the response: the zone's
        // display name, then in parentheses the standard string resource and the short zone name
        // from the "z" pattern (for example KST on a device set to Seoul).
        TimeZone timezone = TimeZone.getDefault();
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("z", Locale.getDefault());
        String mine = timezone.getDisplayName() + "(" + getResources().getString(R.string.standard)
                + " : " + dateFormat.format(date) + ")";

        timezoneTextView.setText(mine);

        // A null list leaves every slot as laid out; entries for other counselors are skipped by a
        // case-insensitive id comparison.
        if (costSchedules != null) {
            for (CounselorSchedule costSchedule : costSchedules) {
                if (costSchedule.counselorId.equalsIgnoreCase(counselorId)) {

                    // toBinaryString puts the most significant bit first, so the reversed string
                    // has bit i at index i. For example, monday 768 is 1100000000, reversed
                    // 0000000011, so bits 8 and 9 are set; both fall in 8 to 11 and only
                    // monday1ImageView gets the dot. Set bits below 8 or at 24 and above match no
                    // slot.
                    for (int i = 0; i < Integer.toBinaryString(costSchedule.monday).length(); i++) {
                        StringBuilder mon = new StringBuilder(Integer.toBinaryString(costSchedule.monday));
                        mon.reverse();
                        Character character = mon.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                monday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                monday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                monday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                monday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    // Tuesday through Sunday repeat the Monday decoding, each day with its own
                    // four image views.
                    for (int i = 0; i < Integer.toBinaryString(costSchedule.tuesday).length(); i++) {
                        StringBuilder tue = new StringBuilder(Integer.toBinaryString(costSchedule.tuesday));
                        tue.reverse();
                        Character character = tue.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                tuesday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                tuesday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                tuesday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                tuesday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    for (int i = 0; i < Integer.toBinaryString(costSchedule.wednesday).length(); i++) {
                        StringBuilder wed = new StringBuilder(Integer.toBinaryString(costSchedule.wednesday));
                        wed.reverse();
                        Character character = wed.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                wednesday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                wednesday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                wednesday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                wednesday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    for (int i = 0; i < Integer.toBinaryString(costSchedule.thursday).length(); i++) {
                        StringBuilder thu = new StringBuilder(Integer.toBinaryString(costSchedule.thursday));
                        thu.reverse();
                        Character character = thu.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                thursday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                thursday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                thursday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                thursday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    for (int i = 0; i < Integer.toBinaryString(costSchedule.friday).length(); i++) {
                        StringBuilder fri = new StringBuilder(Integer.toBinaryString(costSchedule.friday));
                        fri.reverse();
                        Character character = fri.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                friday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                friday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                friday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                friday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    for (int i = 0; i < Integer.toBinaryString(costSchedule.saturday).length(); i++) {
                        StringBuilder sat = new StringBuilder(Integer.toBinaryString(costSchedule.saturday));
                        sat.reverse();
                        Character character = sat.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                saturday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                saturday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                saturday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                saturday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }

                    // For example, sunday 8388608 has only bit 23 set, which lies in 20 to 23, so
                    // only sunday4ImageView gets the dot.
                    for (int i = 0; i < Integer.toBinaryString(costSchedule.sunday).length(); i++) {
                        StringBuilder sun = new StringBuilder(Integer.toBinaryString(costSchedule.sunday));
                        sun.reverse();
                        Character character = sun.toString().charAt(i);
                        String value = Character.valueOf(character).toString();
                        if (value.equalsIgnoreCase("1")) {
                            if (8 <= i && i < 12) {
                                sunday1ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (12 <= i && i < 16) {
                                sunday2ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (16 <= i && i < 20) {
                                sunday3ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                            else if (20 <= i && i < 24) {
                                sunday4ImageView.setImageResource(R.drawable.ic_dot_mint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as ProfileResponseListener, feeding ScheduleResponseRunnable.
     */
    class ScheduleResponseListener extends AbstractCustomSuccessListener<CounselorScheduleResponse> {
        final CounselorProfileFragment fragment = CounselorProfileFragment.this;

        private ScheduleResponseListener() {}

        @Override
        protected void handleResponse(CounselorScheduleResponse response) throws BreakException {
            Activity activity = CounselorProfileFragment.this.getActivity();
            if (activity != null) {
                Runnable responseRunnable = (new ScheduleResponseRunnable(this)).setResponse(response);
                activity.runOnUiThread(responseRunnable);
            }
        }
    }

    private class ScheduleErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    /**
     * Releases the YouTube player view when the fragment is destroyed; ProfileResponseRunnable may
     * also have registered that view as an observer of this fragment's lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        youTubePlayerView.release();
    }
}
