/*
 * Shows one user's post-it list in a RecyclerView, with paging and pull-to-refresh, and serves as
 * the PageView that a PageController drives. onCreateView hands the controller this fragment, a
 * PagePresenter built for the user id, and a PostitAdapter that acts as both its listener and its
 * data source, then starts the first load. Scrolling near the end and swiping to refresh call
 * loadPage again. The controller reports back through the show/hide methods, which toggle the
 * loading bar, the refresh spinner and the blank layout, and it is detached when the fragment is
 * destroyed.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.postit.adapter.PostitAdapter
import synorio.mindcafe.ui.view.page.contract.PageView
import synorio.mindcafe.ui.view.page.presenter.PagePresenter
import synorio.mindcafe.ui.view.page.view.PageController
import synorio.mindcafe.volley.counseling.EventPeriod

class PostItFragment : Fragment(), PageView {

    var pastVisibleItems: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0

    private var userId: String? = null
    private var viewCache: HashMap<*, *>? = null

    val presenter = PageController()
    val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
    /**
     * Number of items left below the visible window at which the next page is requested.
     */
    val visibleThreshold = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: View = inflater.inflate(R.layout.fragment_user_postit, container, false)

        val intent = arguments
        // Kotlin's toString on a null receiver yields the text "null", so a missing bundle or
        // argument still leaves userId non-null.
        userId = intent?.get("userId").toString()

        presenter.setView(this)
        presenter.setPresenter(PagePresenter(activity, presenter, userId))

        val adapter = PostitAdapter(activity, presenter, 10)
        presenter.setListener(adapter)
        presenter.setDataSource(adapter)

        val recyclerView: RecyclerView = layout.findViewById(ViewIds.postit_recycler_view)
        recyclerView.adapter = adapter

        val recyclerViewLayout: RecyclerView = layout.findViewById(ViewIds.postit_recycler_view)
        recyclerViewLayout.layoutManager = layoutManager

        // First load with (false, true); paging on scroll uses (false, false) and pull-to-refresh
        // uses (true, true).
        presenter.loadPage(false, true)

        // Load the next page once the list is scrolled close to its end
        layout.findViewById<RecyclerView>(ViewIds.postit_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Example: 20 items, 6 on screen and the first visible at 9 gives 14 <= 14, so a
                // page is requested; with the first visible at 8 it is not.
                if (totalItemCount - visibleItemCount <= pastVisibleItems + visibleThreshold) {
                    // The isLoading() check stops repeated scroll events from stacking requests,
                    // and lists of five or fewer items never page.
                    if (!presenter.isLoading() && totalItemCount > 5) {
                        presenter.loadPage(false, false)
                    }
                }
            }
        })

        layout.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.loadPage(true, true)
            }

        })

        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun hideLoading() {
        // Also ends the pull-to-refresh spinner; when the fragment has no view, both calls do
        // nothing.
        view?.findViewById<RelativeLayout>(ViewIds.loading_bar_layout)?.visibility = View.GONE
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)?.isRefreshing = false
    }

    override fun showLoading() {
        view?.findViewById<RelativeLayout>(ViewIds.loading_bar_layout)?.visibility = View.VISIBLE
    }

    override fun showContent() {
        view?.findViewById<RelativeLayout>(ViewIds.blank_layout)?.visibility = View.GONE
    }

    override fun showEmpty() {
        view?.findViewById<RelativeLayout>(ViewIds.blank_layout)?.visibility = View.VISIBLE
    }

    override fun showOption(eventPeriod: EventPeriod) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
