/*
 * Shows a paged, filterable list of counselors. On view creation it wires a CounselorPresenter to
 * a CounselorListAdapter (used as both the list view and the list update listener) and to a
 * CounselorListLoader, then requests the first page. Every filter tap, swipe-to-refresh and
 * near-end scroll goes through fetchCounselors, which hands the current filter fields to the
 * presenter's startLoad. The presenter reports progress back through the ViewCallback methods
 * here, which drive the bottom loading bar and the swipe spinner. A result from another activity
 * can replace all filters at once.
 */
package synorio.mindcafe.ui.view.findcounselor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.counselor.contract.ViewCallback;
import synorio.mindcafe.ui.view.findcounselor.list.CounselorListAdapter;
import synorio.mindcafe.ui.view.counselor.model.CounselorListLoader;
import synorio.mindcafe.ui.view.counselor.presenter.CounselorPresenter;

import java.util.ArrayList;
import java.util.List;

public class FindCounselorFragment extends Fragment implements ViewCallback {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    ProgressBar loadingBar;
    /**
     * Scratch values rewritten on every scroll event and read only by the paging check in the
     * scroll listener.
     */
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    int visibleThreshold = 5;
    /**
     * Despite its name this holds the presenter, not the RecyclerView adapter. Every load, paging
     * query and callback registration goes through it.
     */
    private CounselorPresenter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout femaleLayout, maleLayout, chatLayout, ringLayout;
    private ImageView femaleImageView, maleImageView, chatImageView, ringImageView;
    private TextView femaleTextView, maleTextView, chatTextView, ringTextView;

    InputMethodManager inputMethodManager;

    /**
     * Filter state sent with each load. genderFilter is tri-state: null means no gender
     * restriction and is kept whenever both gender toggles are in the same state. Both toggles
     * start selected, so the first load has no gender restriction and the three contact filters
     * on.
     */
    private Boolean genderFilter = null, femaleSelected = true, maleSelected = true, videoCallFilter = true, telephoneLiveChatFilter = true, textChatFilter = true;

    /**
     * Passed unchanged to every load and replaced only by the result handled in onActivityResult.
     */
    private List<String> counselorIds = new ArrayList<>();

    public FindCounselorFragment() {
    }

    /**
     * The presenter gets its callback, list targets and loader before the first fetch is
     * requested. layoutManager is assigned before the scroll listener that reads it is added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_counselor, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.find_counselor_recycler_view);
        loadingBar = view.findViewById(R.id.loading_bar);

        femaleLayout = view.findViewById(R.id.female_layout);
        maleLayout = view.findViewById(R.id.male_layout);
        chatLayout = view.findViewById(R.id.chat_layout);
        ringLayout = view.findViewById(R.id.ring_layout);

        femaleImageView = view.findViewById(R.id.female_image_view);
        maleImageView = view.findViewById(R.id.male_image_view);
        chatImageView = view.findViewById(R.id.chat_image_view);
        ringImageView = view.findViewById(R.id.ring_image_view);

        femaleTextView = view.findViewById(R.id.female_text_view);
        maleTextView = view.findViewById(R.id.male_text_view);
        chatTextView = view.findViewById(R.id.chat_text_view);
        ringTextView = view.findViewById(R.id.ring_text_view);

        adapter = new CounselorPresenter();
        CounselorListAdapter listAdapter = new CounselorListAdapter(getActivity());
        adapter.setViewCallback(this);
        adapter.setListUpdateListener(listAdapter);
        adapter.setListView(listAdapter);
        adapter.setLoader(new CounselorListLoader(getActivity(), adapter));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);

        // Initial load: not a swipe refresh, and with the progress-bar flag set.
        fetchCounselors(false, true);

        if(getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Worked example with 20 loaded counselors plus the header. The layout manager
                    // reports 21 items; with 6 rows attached and the first visible at position 10,
                    // 21 - 6 = 15 <= 10 + 5, so the next page is fetched. With the first visible
                    // at 5, 15 <= 10 is false and nothing happens.
                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Load the next page when near the end and the last page was full (20 items)
                    if(totalItemCount - visibleItemCount <= (firstVisiblePosition + visibleThreshold) && !adapter.isLoading() && (adapter.getNextPageKey() != null) && adapter.getCount() == 20){
                        // Paging passes false for both flags, unlike filter changes, which set the
                        // progress-bar flag.
                        fetchCounselors(false, false);
                    }
                }
            });

        // Hides the soft keyboard on any touch of the list. Returning false leaves the event
        // unconsumed, so scrolling and row taps still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                femaleSelected = !femaleSelected;
                if(femaleSelected) {
                    femaleLayout.setBackground(getResources().getDrawable(R.drawable.filter_on));
                    femaleImageView.setImageResource(R.drawable.ic_filter_check_white);
                    femaleTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    femaleLayout.setBackground(getResources().getDrawable(R.drawable.filter_off));
                    femaleImageView.setImageResource(R.drawable.ic_filter_check_gray);
                    femaleTextView.setTextColor(Color.parseColor("#666666"));
                }

                // Female on and male off gives false; female off and male on gives true; both on
                // or both off gives null, the same as no gender restriction.
                if(femaleSelected == maleSelected) {
                    genderFilter = null;
                } else {
                    if(femaleSelected) {
                        genderFilter = false;
                    } else {
                        genderFilter = true;
                    }
                }
                // Each toggle reloads at once with the new filters and the progress-bar flag set.
                fetchCounselors(false, true);
            }
        });

        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleSelected = !maleSelected;
                if(maleSelected) {
                    maleLayout.setBackground(getResources().getDrawable(R.drawable.filter_on));
                    maleImageView.setImageResource(R.drawable.ic_filter_check_white);
                    maleTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    maleLayout.setBackground(getResources().getDrawable(R.drawable.filter_off));
                    maleImageView.setImageResource(R.drawable.ic_filter_check_gray);
                    maleTextView.setTextColor(Color.parseColor("#666666"));
                }

                // Both gender handlers recompute genderFilter from the two flags, so the order of
                // taps does not change the outcome.
                if(femaleSelected == maleSelected) {
                    genderFilter = null;
                } else {
                    if(femaleSelected) {
                        genderFilter = false;
                    } else {
                        genderFilter = true;
                    }
                }
                fetchCounselors(false, true);
            }
        });

        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only textChatFilter changes here; genderFilter and counselorIds keep their
                // values.
                textChatFilter = !textChatFilter;
                if(textChatFilter) {
                    chatLayout.setBackground(getResources().getDrawable(R.drawable.filter_on));
                    chatImageView.setImageResource(R.drawable.ic_filter_check_white);
                    chatTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    chatLayout.setBackground(getResources().getDrawable(R.drawable.filter_off));
                    chatImageView.setImageResource(R.drawable.ic_filter_check_gray);
                    chatTextView.setTextColor(Color.parseColor("#666666"));
                }
                fetchCounselors(false, true);
            }
        });

        ringLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ring toggle drives videoCallFilter. telephoneLiveChatFilter has no toggle on
                // this screen and changes only through onActivityResult.
                videoCallFilter = !videoCallFilter;
                if(videoCallFilter) {
                    ringLayout.setBackground(getResources().getDrawable(R.drawable.filter_on));
                    ringImageView.setImageResource(R.drawable.ic_filter_check_white);
                    ringTextView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    ringLayout.setBackground(getResources().getDrawable(R.drawable.filter_off));
                    ringImageView.setImageResource(R.drawable.ic_filter_check_gray);
                    ringTextView.setTextColor(Color.parseColor("#666666"));
                }
                fetchCounselors(false, true);
            }
        });

        // Swipe refresh is the only caller that passes true for isSwipeRefresh.
        swipeRefreshLayout.setOnRefreshListener(() -> fetchCounselors(true, true));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the setViewCallback registration made in onCreateView, so the presenter no longer
        // holds this fragment after it is destroyed.
        adapter.clearViewCallback();
    }

    @Override
    public void hideLoading() {
        // hideLoading and showLoadingMore only toggle the bottom loading bar; the swipe spinner is
        // handled by showRefreshing and onLoadFinished.
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingMore() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshed() {
        // Returns the list to the header row after the presenter reports a refresh.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onLoadFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are used only when both the request code and the result code are 1. Extra "g" of
        // 0 clears the gender filter, 1 sets it to true, and any other value sets it to false. A
        // missing boolean extra reads as false, so a result without "vc" turns the video filter
        // off.
        if ((requestCode == 1) && (resultCode == 1)) {
            int genderSelection = data.getIntExtra("g", 0);
            if(genderSelection == 0) {
                genderFilter = null;
            } else {
                genderFilter = genderSelection == 1;
            }
            videoCallFilter = data.getBooleanExtra("vc", false);

            telephoneLiveChatFilter = data.getBooleanExtra("tlc", false);
            textChatFilter = data.getBooleanExtra("tc", false);
            // The list from the result replaces counselorIds outright rather than being merged.
            counselorIds = data.getStringArrayListExtra("ccids");
            fetchCounselors(false, true);
            adapter.setLoading(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Single entry point for all loads. It sends the current filter fields in a fixed order, with
     * null in the third slot. The method is public and the presenter exists only after
     * onCreateView, hence the null check.
     */
    public void fetchCounselors(boolean isSwipeRefresh, boolean shouldShowProgressBar) {
        if(adapter != null) {
            adapter.startLoad(
                    isSwipeRefresh,
                    shouldShowProgressBar,
                    null,
                    genderFilter,
                    videoCallFilter,
                    telephoneLiveChatFilter,
                    textChatFilter,
                    counselorIds);
        }
    }
}
