/*
 * Shows a paged, pull-to-refresh list of public notices. onCreate wires the presenter to this
 * view, a PublicNoticeModel and the adapter, then starts the first load. Scrolling near the end of
 * the list requests the next page, and a swipe reloads. The presenter drives onLoading and
 * onLoaded to toggle the loading bar and stop the refresh spinner, and onDestroy detaches the
 * view. Custom transition animations are applied on open and again in finish.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.BaseActivity
import synorio.mindcafe.ui.view.refactoring.publicNotice.adapter.PublicNoticeAdapter
import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeView
import synorio.mindcafe.ui.view.refactoring.publicNotice.model.PublicNoticeModel
import synorio.mindcafe.ui.view.refactoring.publicNotice.presenter.PublicNoticePresenter

class PublicNoticeActivityKt : BaseActivity(), NoticeView {
    private lateinit var adapter: PublicNoticeAdapter
    lateinit var layoutManager: LinearLayoutManager

    private var totalItemCount = 0
    private var visibleItemCount = 0
    private var lastVisibleItem = 0
    /**
     * Number of items before the end of the list at which the next page is requested.
     */
    private val visibleThreshold = 2

    var presenter: PublicNoticePresenter = PublicNoticePresenter()

    override fun onLoading() {
        val loadingLayout = findViewById<RelativeLayout>(ViewIds.loading_bar_layout)
        loadingLayout.visibility = View.VISIBLE
    }

    override fun onLoaded() {
        val loadingLayout = findViewById<RelativeLayout>(ViewIds.loading_bar_layout)
        loadingLayout.visibility = View.GONE

        // The same callback ends both normal loads and swipe reloads, so it also stops the refresh
        // spinner.
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit)
        setContentView(R.layout.activity_public_notice)

        // The view and model are attached before any reload call below.
        presenter.attachView(this)
        presenter.attachModel(PublicNoticeModel(this, presenter))

        adapter = PublicNoticeAdapter(this)
        // The same adapter is registered in both roles, so presenter calls through either
        // interface act on the list that the RecyclerView shows.
        presenter.attachAdapterView(adapter)
        presenter.attachAdapterModel(adapter)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView.adapter = adapter

        layoutManager = LinearLayoutManager(applicationContext)
        val recyclerView2 = findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView2.layoutManager = layoutManager

        // Initial load uses (false, true); a swipe uses (true, true) and scrolling uses (false,
        // false).
        presenter.reload(false, true)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            presenter.reload(true, true)
        }

        val recyclerView3 = findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView3.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 20 items, 8 children on screen and last visible position 10, 20 -
                // 8 = 12 <= 10 + 2 = 12, so the next page is requested. isModelLoading keeps
                // repeated scroll events from starting a second load. dy is not checked, so
                // scrolling upward near the end also qualifies.
                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()

                // Load the next page once the end of the list comes near
                if (totalItemCount - visibleItemCount <= lastVisibleItem + visibleThreshold && !presenter.isModelLoading()) {
                    presenter.reload(false, false)
                }
            }
        })

        val backBtn = findViewById<RelativeLayout>(ViewIds.back_button_layout)
        backBtn.setOnClickListener() {
            finish()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches after the superclass teardown so the presenter no longer holds this Activity as
        // its view.
        presenter.detachView()
    }

    /**
     * Overridden so the exit animation also plays when the back button layout closes the screen.
     */
    public override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit)
    }
}
