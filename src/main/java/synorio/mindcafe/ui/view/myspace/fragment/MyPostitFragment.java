/*
 * Shows the signed-in user's post-its as a paged list with pull-to-refresh and an empty state. A
 * PageController sits between this PageView and a PagePresenter built with the user ID. A
 * PostitAdapter is registered as the controller's listener and data source, and the first page is
 * requested as soon as the view is built. Scrolling near the end requests more. The controller
 * calls back through the PageView methods, which toggle the loading bar, the swipe spinner and the
 * blank layout.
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
import synorio.mindcafe.ui.view.postit.adapter.PostitAdapter;
import synorio.mindcafe.ui.view.page.contract.PageView;
import synorio.mindcafe.ui.view.page.presenter.PagePresenter;
import synorio.mindcafe.ui.view.page.view.PageController;
import synorio.mindcafe.ui.view.refactoring.maincontents.postit.view.PostitActivity;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.counseling.EventPeriod;

public class MyPostitFragment extends Fragment implements PageView {
    RecyclerView recyclerView;
    LinearLayout blankLayout;

    ProgressBar loadingBar;
    PostitAdapter adapter;
    SwipeRefreshLayout refreshLayout;

    TextView registerTextView;

    LinearLayoutManager layoutManager;
    /**
     * Scratch values rewritten on every scroll event and read only by the scroll listener.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Paging starts once five or fewer rows remain after the visible window, earlier than the
     * comment list's threshold of 1.
     */
    int visibleThreshold = 5;

    PageController presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_postit, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.postit_recycler_view);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        blankLayout = view.findViewById(R.id.blank_layout);
        registerTextView = view.findViewById(R.id.register_text_view);

        presenter = new PageController();
        presenter.setView(this);
        presenter.setPresenter(new PagePresenter(getActivity(), presenter, UserProperties.getUserId(getActivity())));
        adapter = new PostitAdapter(getActivity(), presenter, 0);
        presenter.setListener(adapter);
        presenter.setDataSource(adapter);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        presenter.loadPage(false, true);

        // Loads the next page once the end of the list comes near.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();


                // Example: with 30 items, 8 attached children and first visible position 17, the
                // check is 30 − 8 = 22 ≤ 17 + 5, so another page is requested. The only other
                // guards are that the controller is not loading and that the list holds more than
                // 5 items.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    if (!presenter.isLoading() &&
                            totalItemCount > 5) {
                        presenter.loadPage(false, false);
                    }
                }
            }
        });

        // The spinner started by this gesture is stopped in hideLoading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadPage(true, true);
            }
        });

        registerTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Without an attached activity there is no context to start PostitActivity, so the
                // tap does nothing.
                if(getActivity() != null){
                    getActivity().startActivity(new Intent(getActivity(), PostitActivity.class));
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showOption(EventPeriod eventPeriod) {

    }

    /**
     * Hides the bar and also ends any swipe refresh spinner, so one call covers both kinds of
     * load.
     */
    @Override
    public void hideLoading() {
        loadingBar.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        blankLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        blankLayout.setVisibility(View.VISIBLE);
    }
}
