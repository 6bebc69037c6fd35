/*
 * Shows one user's story list with paging and pull-to-refresh, and applies changes that come back
 * from screens it starts. onCreateView attaches this fragment to a StoryListPresenter as its
 * StoryStateListener. It gives the presenter a StoryDetailModel for the user id and a
 * StoryListAdapter that serves as both adapter view and adapter model, then starts the first load
 * through setLoadingState. Scrolling near the end and swiping to refresh call setLoadingState with
 * other flags, and the presenter answers through the show/hide callbacks. A result with code 10
 * either reloads everything, or updates one story's reaction count or removes it.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.fragment

import android.content.Intent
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
import synorio.mindcafe.ui.view.storylist.StoryListAdapter
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener
import synorio.mindcafe.ui.view.story.model.StoryDetailModel
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter

class StoryFragment : Fragment(), StoryStateListener {

    var pastVisibleItems: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0

    private var userId: String? = null
    private var viewCache: HashMap<*, *>? = null

    val presenter = StoryListPresenter()
    val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
    val visibleThreshold = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout: View = inflater.inflate(R.layout.fragment_user_story, container, false)

        val intent = arguments
        // Kotlin's toString on a null receiver yields "null", so userId is never null after this
        // line.
        userId = intent?.get("userId").toString()

        presenter.attachView(this)
        presenter.setModel(StoryDetailModel(activity, presenter, userId))

        // activity!! throws if the fragment has no host activity when its view is created.
        val adapter = StoryListAdapter(activity!!, presenter, isSearchActivity = false)
        presenter.setAdapterView(adapter)
        presenter.setAdapterModel(adapter)

        val recyclerView: RecyclerView = layout.findViewById(ViewIds.story_recycler_view)
        recyclerView.adapter = adapter

        val recyclerViewLayout: RecyclerView = layout.findViewById(ViewIds.story_recycler_view)
        recyclerViewLayout.layoutManager = layoutManager

        // Initial load; paging passes (false, false), pull-to-refresh passes (true, true), and a
        // refreshAll result repeats this exact call.
        presenter.setLoadingState(isLoading = false, hasData = true)

        // Load the next page once the list is scrolled close to its end
        layout.findViewById<RecyclerView>(ViewIds.story_recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager.itemCount
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Example: 30 items, 7 on screen and the first visible at 18 gives 23 <= 23, so
                // the next page is requested.
                if (totalItemCount - visibleItemCount <= pastVisibleItems + visibleThreshold) {
                    // Paging runs only while isLoading() is false, and lists of 5 or fewer items
                    // never page.
                    if (!presenter.isLoading() && totalItemCount > 5) {
                        presenter.setLoadingState(isLoading = false, hasData = false)
                    }
                }
            }
        })

        layout.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                presenter.setLoadingState(true, hasData = true)
            }

        })

        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun hideLoading() {
        // Also stops the pull-to-refresh spinner; these view lookups do nothing once the fragment
        // has no view.
        view?.findViewById<RelativeLayout>(ViewIds.loading_bar_layout)?.visibility = View.GONE
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)?.isRefreshing = false
    }

    override fun showLoading() {
        view?.findViewById<RelativeLayout>(ViewIds.loading_bar_layout)?.visibility = View.VISIBLE
    }

    override fun hideEmpty() {
        view?.findViewById<RelativeLayout>(ViewIds.blank_layout)?.visibility = View.GONE
    }

    override fun showEmpty() {
        view?.findViewById<RelativeLayout>(ViewIds.blank_layout)?.visibility = View.VISIBLE
    }

    override fun onStoriesShown() {
        
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 10 with a data intent is handled, and missing extras fall back to false
        // or 0.
        if (resultCode == 10 && data != null) {
            val refreshAll = data.getBooleanExtra("refreshAll", false)
            val storyId = data.getStringExtra("storyId")
            val position = data.getIntExtra("position", 0)
            val nEmpathize = data.getIntExtra("nEmpathize", 0)
            val isEmpathized = data.getBooleanExtra("isEmpathized", false)
            val isStoryDeleted = data.getBooleanExtra("isStoryDeleted", false)

            if (refreshAll) {
                presenter.setLoadingState(isLoading = false, hasData = true)
            } else {
                if (storyId != null) {
                    // Example: isEmpathized true with nEmpathize 4 calls reactToStory(storyId, 4),
                    // while false calls unreactToStory with the same count.
                    if (isEmpathized) {
                        presenter.reactToStory(storyId, nEmpathize)
                    } else {
                        presenter.unreactToStory(storyId, nEmpathize)
                    }
                }
                if (isStoryDeleted && storyId != null) {
                    presenter.removeStory(storyId)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
