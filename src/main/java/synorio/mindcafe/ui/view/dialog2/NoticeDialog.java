/*
 * Shows a full-screen list of notices on a transparent background, with a loading bar, an
 * empty-state layout, pull-to-refresh and paging on scroll. A ContentPresenter drives it: the
 * constructor hands the presenter this dialog as its view, a StoryListLoader and the list adapter,
 * then asks for the first page. Scroll and refresh events only call presenter.updateState. The
 * loading and blank layouts change through the NoticeListCallbacks methods below. The presenter's
 * view link is cleared when the dialog leaves the window.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.story.notice.contract.NoticeListCallbacks;
import synorio.mindcafe.ui.view.story.loader.StoryListLoader;
import synorio.mindcafe.ui.view.story.notice.NoticeListAdapter;
import synorio.mindcafe.ui.view.screen.notice.presenter.ContentPresenter;

public class NoticeDialog extends Dialog implements NoticeListCallbacks {

    
    private ContentPresenter presenter;

    
    private RelativeLayout loadingBarLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView noticeRecyclerView;
    private RelativeLayout blankLayout;
    
    /** Layout Manager */
    private LinearLayoutManager layoutManager;

    /**
     * These three counts are refreshed on every scroll event and used only by the paging test
     * there.
     */
    private int totalItemCount; // 아이템 개수
    private int visibleItemCount;// 화면에 보이는 아이템 수
    private int firstVisibleItem;// 화면에 보이는 최상위 아이템 위치
    /**
     * How many items from the end of the list the next page is requested.
     */
    private int visibleThreshold = 5;// 페이징 처리할때 여유분


    public NoticeDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_notice);

        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        loadingBarLayout = findViewById(R.id.loading_bar_layout);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        noticeRecyclerView = findViewById(R.id.notice_recycler_view);
        blankLayout = findViewById(R.id.blank_layout);


        presenter = new ContentPresenter();
        presenter.setView(this);
        // The loader is built with the presenter itself, so the two refer to each other.
        presenter.setSession(new StoryListLoader(context, presenter));

        NoticeListAdapter storyListAdapter = new NoticeListAdapter(context, this);

        // The same adapter instance serves as both loader and settings, so the presenter's updates
        // land in the list shown here.
        presenter.setLoader(storyListAdapter);
        presenter.setSettings(storyListAdapter);

        noticeRecyclerView.setAdapter(storyListAdapter);

        layoutManager = new LinearLayoutManager(context);
        noticeRecyclerView.setLayoutManager(layoutManager);

        // Initial load. Across the three calls, the first flag is true only for pull-to-refresh
        // and the second is false only for scroll paging.
        presenter.updateState(false, true);
        
        findViewById(R.id.close_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoticeDialog.this.dismiss();
            }
        });


        noticeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // getChildCount counts the laid-out rows, which can include rows that are only
                // partly visible.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                /*
                총 아이템 갯수에서 현재 화면에 보여지는 아이템 갯수 -5 해서
                내 위치를 더해줘서 그게 총갯수보다 크다면 우린 5개 전에서 부터 스크랩을 해왔기 때문에.
                그 위치를 넘어가면 로드해오는 방식구현
                 */
                if ((totalItemCount - visibleItemCount) <= firstVisibleItem + visibleThreshold) {
                    // While hasSession is true no new page is requested, so a run of scroll events
                    // does not ask for the same page again.
                    if(presenter.hasSession() == false)
                    {
                        // A list of five or fewer items never asks for more pages on scroll.
                        if(totalItemCount > 5)
                            presenter.updateState(false, false);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                presenter.updateState(true, true);
            }
        });
    }


    @Override
    public void hideLoading() {
        loadingBarLayout.setVisibility(View.GONE);
        // Also stops the pull-to-refresh spinner, so one callback ends both loading indicators.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        loadingBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBlank() {
        blankLayout.setVisibility(View.GONE);
    }

    @Override
    public void showBlank() {
        blankLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Undoes the setView call made in the constructor once the dialog is detached.
        presenter.clearView();

    }

}
