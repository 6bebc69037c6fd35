/*
 * Shows the signed-in user's comments as a paged list with pull-to-refresh and an empty state.
 * onCreateView connects a SpacePresenter to a PagedListLoader built with the user ID. It also
 * connects a StoryCommentAdapter, which serves as both the presenter's data source and its loading
 * view, and then requests the first page. Scrolling near the end asks for the next page. The
 * presenter answers through the PagingCallback methods, which toggle the loading layout, the swipe
 * spinner and the blank layout.
 */
package synorio.mindcafe.ui.view.myspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.content.counseling.myspace.adapter.StoryCommentAdapter;
import synorio.mindcafe.ui.view.screen.tab.myspace.contract.PagingCallback;
import synorio.mindcafe.ui.view.screen.tab.myspace.loader.PagedListLoader;
import synorio.mindcafe.ui.view.myspace.presenter.SpacePresenter;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.util2.UserProperties;

public class MyCommentFragment extends Fragment implements PagingCallback {
    RecyclerView recyclerView;
    LinearLayout blankLayout;

    RelativeLayout loadingLayout;
    StoryCommentAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    TextView registerTextView;

    LinearLayoutManager layoutManager;
    /**
     * Scratch values rewritten on every scroll event and read only by the scroll listener.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging starts once at most this many rows remain after the visible window.
     */
    int visibleThreshold = 1;

    SpacePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_comment, container, false);

        loadingLayout = view.findViewById(R.id.loading_bar_layout);
        blankLayout = view.findViewById(R.id.blank_layout);
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.comment_recycler_view);
        registerTextView = view.findViewById(R.id.register_text_view);

        presenter = new SpacePresenter();
        presenter.attachView(this);
        presenter.setModel(new PagedListLoader(getActivity(), presenter, UserProperties.getUserId(getActivity())));
        adapter = new StoryCommentAdapter(getActivity(), presenter);
        // Both roles must be set before loadItems below, because a first-page load calls
        // clearItems on the loading view.
        presenter.setDataSource(adapter);
        presenter.setLoadingView(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        presenter.loadItems(false, true);

        // Loads the next page once the end of the list comes near.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Example: with 20 items, 6 attached children and first visible position 13, the
                // check is 20 − 6 = 14 ≤ 13 + 1, so the next page is requested. Lists of 5 or
                // fewer items never page, and a null next page stops paging.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    if (!presenter.isLoading() &&
                            totalItemCount > 5 &&
                            presenter.getNextPage() != null) {
                        presenter.loadItems(false, false);
                    }
                }
            }
        });

        // Pull-to-refresh reloads from the first page without showing the loading layout, because
        // the swipe spinner already shows; onHideLoading stops that spinner.
        refreshLayout.setOnRefreshListener(() -> presenter.loadItems(true, true));
        registerTextView.setOnClickListener(new DebouncedClickListener() {
            // The host must be a MainActivity, or the cast throws.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectMenu(1);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After detaching, the presenter skips its view callbacks, but the adapter stays
        // registered with it.
        presenter.detachView();
    }

    /**
     * Clears both indicators, so one call ends either kind of load.
     */
    @Override
    public void onHideLoading() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onShowLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowContent() {
        blankLayout.setVisibility(View.GONE);
    }

    @Override
    public void onShowEmpty() {
        blankLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 20 reloads the first page with the loading layout shown;
        // MySpaceFragment forwards its activity results here.
        if (resultCode == 20) {
            presenter.loadItems(false, true);
        }
    }
}
