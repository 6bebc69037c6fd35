/*
 * Shows a list of stories for the user id read from UserProperties, wiring a StoryListPresenter to
 * a StoryDetailModel and a StoryListAdapter inside a RecyclerView. The fragment is the presenter's
 * view: the presenter calls showLoading, hideLoading, showEmpty and hideEmpty to toggle the
 * progress bar, the swipe spinner and the blank layout. Loads are requested through
 * setLoadingState from creation, pull-to-refresh and scrolling near the list's end. A result with
 * code 10 from a launched screen is applied either as a full reload or as per-story reaction and
 * removal updates. The presenter is attached in onCreateView and detached in onDestroy.
 */
package synorio.mindcafe.ui.view.myspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.storylist.StoryListAdapter;
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener;
import synorio.mindcafe.ui.view.story.model.StoryDetailModel;
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.util2.UserProperties;

public class MyStoryFragment extends Fragment implements StoryStateListener
{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProgressBar loadingBar;
    LinearLayout blankLayout;
    TextView registerTextView;

    /**
     * Scroll snapshot, recomputed on every onScrolled call before the load check.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    int visibleThreshold = 5; //the minimum amount of items to have below your current scroll position before loading more.

    /**
     * Created anew in each onCreateView; onDestroy detaches it from this fragment.
     */
    StoryListPresenter storyPresenter;

    public MyStoryFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_my_story, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.story_recycler_view);
        loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);
        blankLayout = (LinearLayout) v.findViewById(R.id.blank_layout);
        registerTextView = (TextView) v.findViewById(R.id.register_text_view);

        // The presenter is attached before the model exists, and the model is given the presenter
        // too, so presenter and model refer to each other.
        storyPresenter = new StoryListPresenter();
        storyPresenter.attachView(this);
        StoryDetailModel storyModel = new StoryDetailModel(this.getActivity(), storyPresenter, UserProperties.getUserId(this.getActivity()));
        storyPresenter.setModel(storyModel);

        StoryListAdapter adapter = new StoryListAdapter(getActivity(), storyPresenter, false);
        // The same adapter is registered as both the presenter's adapter view and its adapter
        // model.
        storyPresenter.setAdapterView(adapter);
        storyPresenter.setAdapterModel(adapter);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A change duration of zero makes item-change updates, such as new reaction counts, redraw
        // without the change animation.
        if (recyclerView.getItemAnimator() != null) recyclerView.getItemAnimator().setChangeDuration(0);

        // Initial request; a refreshAll result repeats these arguments, pull-to-refresh passes
        // (true, true) and scroll loading passes (false, false).
        storyPresenter.setLoadingState(false, true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Example: 20 items with 6 on screen gives 14; the check passes when the first
                // visible position is 9 or more (14 <= 9 + 5), but not at 8.
                if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))
                {
                    // Even past the threshold, another load is requested only when isLoading() is
                    // false and more than 5 items are already listed.
                    if (!storyPresenter.isLoading() && totalItemCount > 5) storyPresenter.setLoadingState(false, false);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner started by this gesture is stopped in hideLoading.
                storyPresenter.setLoadingState(true, true);
            }
        });

        registerTextView.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When getActivity() is null the click does nothing. Otherwise its result must be a
                // MainActivity or the cast throws.
                if (getActivity() != null)
                {
                    ((MainActivity)getActivity()).showStoryEditSheet();
                }
            }
        });

        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        storyPresenter.detachView();
    }

    /**
     * Left empty: showing stories triggers no extra change in this fragment.
     */
    @Override
    public void onStoriesShown()
    {
    }

    @Override
    public void hideLoading()
    {
        // Both indicators are cleared together, so the same call ends a normal load and a
        // pull-to-refresh.
        loadingBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading()
    {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty()
    {
        blankLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty()
    {
        blankLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        // Any other result code, or a missing Intent, leaves the list unchanged.
        if (resultCode == 10 && result != null)
        {
            // Absent extras fall back to false, null or 0, so a result carrying only refreshAll
            // still works.
            boolean refreshAll = result.getBooleanExtra("refreshAll", false);
            String storyId = result.getStringExtra("storyId");
            int position = result.getIntExtra("position", 0);
            int nEmpathize = result.getIntExtra("nEmpathize", 0);
            boolean isEmpathized = result.getBooleanExtra("isEmpathized", false);
            boolean isStoryDeleted = result.getBooleanExtra("isStoryDeleted", false);

            // refreshAll takes precedence; when set, the per-story extras are ignored.
            if (refreshAll)
            {
                storyPresenter.setLoadingState(false, true);
            }
            else
            {
                // Per-story updates need a story id; without one nothing is applied.
                if (storyId != null)
                {
                    // One of reactToStory or unreactToStory is always called with the returned
                    // count, so the reaction state is pushed on every result, not only when it
                    // changed.
                    if (isEmpathized)
                    {
                        storyPresenter.reactToStory(storyId, nEmpathize);
                    }
                    else
                    {
                        storyPresenter.unreactToStory(storyId, nEmpathize);
                    }

                    // Removal runs after the reaction update for the same story.
                    if (isStoryDeleted)
                    {
                        storyPresenter.removeStory(storyId);
                    }
                }
            }
        }
    }
}
