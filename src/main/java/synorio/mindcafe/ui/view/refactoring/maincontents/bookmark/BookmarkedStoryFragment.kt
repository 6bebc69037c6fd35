/*
 * Lists the user's bookmarked stories with paging, pull-to-refresh and per-item updates that
 * arrive in activity results. BookmarkController is the hub: the fragment registers itself as its
 * StateListener and hands it a BookmarkPresenter plus the BookmarkAdapter as both change listener
 * and view. Loads are requested through setEditMode, and the controller reports back through the
 * StateListener callbacks, which toggle the progress bar, the refresh spinner and the empty-state
 * text. setEditMode is called with (false, true) for the first load and for a full reset, (false,
 * false) for the next page, and (true, true) on pull-to-refresh.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.bookmark

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.adapter.BookmarkAdapter
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.controller.BookmarkController
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.presenter.BookmarkPresenter
import synorio.mindcafe.ui.view.refactoring.maincontents.bookmark.view.StateListener

class BookmarkedStoryFragment: Fragment(),
    StateListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var blankTextView: TextView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Scroll bookkeeping, refreshed on every scroll event and used only for the next-page check.
     */
    private var firstVisiblePosition = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private val visibleThreshold = 5

    private var viewCache: HashMap<Int, View>? = null

    private var presenter = BookmarkController()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_bookmark, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        blankTextView = view.findViewById(R.id.blank_text_view)
        progressBar = view.findViewById(R.id.loading_bar)

        val stateListener = this
        // All wiring is done before setEditMode below issues the first request, so callbacks from
        // that request have somewhere to go.
        presenter.setStateListener(stateListener)
        presenter.setPresenter(BookmarkPresenter(requireContext(), presenter))

        val storyAdapter = BookmarkAdapter(requireContext(), presenter)
        val changeListener = storyAdapter
        presenter.setChangeListener(changeListener)
        presenter.setView(storyAdapter)
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = storyAdapter
        // Zero add duration makes newly loaded rows appear without the fade-in animation.
        recyclerView?.itemAnimator?.addDuration = 0L

        presenter.setEditMode(false, true)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = recyclerView.childCount
                totalItemCount = layoutManager!!.itemCount
                firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
                // For example, with 30 items and 6 visible, 24 <= first + 5 becomes true once the
                // first visible position reaches 19. setLoading(true) is set before the request,
                // so later scroll events do not fire it again until the loading flag is cleared.
                if (totalItemCount - visibleItemCount <= firstVisiblePosition + visibleThreshold &&
                    !presenter.isLoading() && presenter.getNextPage() != null) {
                    presenter.setLoading(true)
                    presenter.setEditMode(false, false)
                }
            }
        })

        swipeRefreshLayout?.setOnRefreshListener {
            // The spinner started by this gesture is stopped in onUpdated.
            presenter.setEditMode(true, true)
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the controller from calling back into a destroyed fragment.
        presenter.clearStateListener()
    }

    override fun onUpdated() {
        progressBar?.visibility = View.GONE
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun onReset() {
        recyclerView?.scrollToPosition(0)
    }

    override fun showItems() {
        blankTextView?.visibility = View.GONE
    }

    override fun showEmpty() {
        blankTextView?.visibility = View.VISIBLE
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other code, or with no data, are ignored.
        if (resultCode == 10 && data != null) {
            data.let {
                val reset = it.getBooleanExtra("refreshAll", false)
                val storyId = it.getStringExtra("storyId")
                val nEmpathize = it.getIntExtra("nEmpathize", 0)
                val isEmpathized = it.getBooleanExtra("isEmpathized", false)
                val bookmarkDisabled = it.getBooleanExtra("bookmarkDisabled", false)
                // refreshAll reloads the whole list with the same call used in onCreateView;
                // otherwise only single items are adjusted.
                if (reset) {
                    presenter.setEditMode(false, true)
                } else {
                    // A missing storyId skips the empathize update, but the bookmark removal below
                    // still runs.
                    storyId?.let { id ->
                        if (isEmpathized) {
                            presenter.markEdited(id, nEmpathize)
                        } else {
                            presenter.unmarkEdited(id, nEmpathize)
                        }
                    }
                    if (bookmarkDisabled) {
                        // If the position extra is absent, the item at position 0 is the one
                        // deleted.
                        presenter.deleteItem(data.getIntExtra("position", 0))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    fun clearViewCache() {
        // Does nothing while viewCache is null.
        viewCache?.clear()
    }
}
