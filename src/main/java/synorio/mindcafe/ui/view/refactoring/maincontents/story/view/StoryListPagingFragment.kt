/*
 * Shows a paged, pull-to-refresh list of stories in a RecyclerView and lets a StoryListPresenter
 * drive it through the StoryStateListener callbacks below. onCreateView reads the type, category,
 * story-type and pro-tab arguments. It then builds the presenter, its StoryDetailModel and a
 * StoryListAdapter, and requests the first page. Scrolling near the end asks the presenter for the
 * next page, a swipe asks for a refresh, and results from started activities are replayed into the
 * presenter as per-story updates. The presenter is attached in onCreateView and detached in
 * onDestroy, and every callback null-checks the view fields it touches.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.story.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.storylist.StoryListAdapter
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener
import synorio.mindcafe.ui.view.story.model.StoryDetailModel
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter
import synorio.mindcafe.util.DebouncedClickListener
import java.util.HashMap

class StoryListPagingFragment : Fragment(), StoryStateListener {
    /**
     * Null until onCreateView assigns the crash-tolerant manager built there; readable from
     * outside but only set here.
     */
    var layoutManager: LinearLayoutManager? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var blankLayout: LinearLayout? = null
    private var blankTextView: TextView? = null
    private var registerTextView: TextView? = null
    private var loadingBarLayout: RelativeLayout? = null
    private var listType = 0
    var categoryId: String? = null
        private set
    var storyType: String? = null
        private set

    /**
     * These three are rewritten on every scroll event; firstVisibleItem receives the layout
     * manager's total item count, not a position.
     */
    var lastVisibleItem = 0
    var visibleItemCount = 0
    var firstVisibleItem = 0
    private var scrollDistance = 0
    private var viewCache: HashMap<*, *>? = null
    /**
     * onCreateView replaces this with a new instance before attaching the view, so the one created
     * here never receives a view.
     */
    var presenter = StoryListPresenter()
        private set

    private var proStoryTab: Boolean? = false
    /**
     * Number of items of slack past the last visible one that still triggers loading the next
     * page.
     */
    var loadThreshold = 5
        private set

    private var scrollingDown = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_story_list_paging, null)
        if (arguments != null) {
            listType = arguments!!.getInt("type")
            categoryId = arguments!!.getString("categoryId")
            storyType = arguments!!.getString("storyType")
            proStoryTab = arguments?.getBoolean("proStoryTab")
        }
        recyclerView = view.findViewById(R.id.story_recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        blankLayout = view.findViewById(R.id.blank_layout)
        blankTextView = view.findViewById(R.id.blank_text_view)
        registerTextView = view.findViewById(R.id.register_text_view)
        loadingBarLayout = view.findViewById(R.id.loading_bar_layout)

        // Order matters: the model is built with the already-attached presenter, and the same
        // adapter is registered both as the presenter's adapter view and its adapter model.
        presenter = StoryListPresenter()
        presenter.attachView(this)
        presenter.setModel(StoryDetailModel(activity, presenter, listType, categoryId))
        val adapter = StoryListAdapter(activity!!, presenter, proStoryTab!!)
        presenter.setAdapterView(adapter)
        presenter.setAdapterModel(adapter)

        // Swallows the inconsistency crash RecyclerView can throw while the data set changes during layout
        layoutManager = object : LinearLayoutManager(activity) {
            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                try {
                    super.onLayoutChildren(recycler, state)
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }

            }
        }

        if (recyclerView != null)
            recyclerView!!.layoutManager = layoutManager
        if (recyclerView != null)
            recyclerView!!.adapter = adapter
        if (recyclerView?.itemAnimator != null)
            // A zero change duration makes change notifications, such as updated counts, redraw
            // items without the default cross-fade.
            recyclerView?.itemAnimator!!.changeDuration = 0
        // Initial page request; the same (false, true) call is used by reloadStories and
        // onActivityResult, unlike (false, false) for paging and (true, true) for a swipe.
        presenter.setLoadingState(false, true)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // Track the scroll distance in the current direction and flip the direction after 20px
                if (scrollDistance > 20 && scrollingDown) {
                    scrollingDown = false
                    scrollDistance = 0
                } else if (scrollDistance < -20 && !scrollingDown) {
                    scrollingDown = true
                    scrollDistance = 0
                }

                if (scrollingDown && dy > 0 || !scrollingDown && dy < 0) {
                    scrollDistance += dy
                }

                visibleItemCount = recyclerView.childCount
                firstVisibleItem = layoutManager!!.itemCount
                lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()

                // Load the next page when the end of the list is near
                if ((firstVisibleItem - visibleItemCount <= lastVisibleItem + loadThreshold) && !presenter.isLoading()) {
                    // Lists of five or fewer items never page from scrolling.
                    if (firstVisibleItem > 5) {
                        presenter.setLoadingState(false, false)
                    }
                }
            }
        })
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setOnRefreshListener { presenter.setLoadingState(true, true) }
        }
        if (blankTextView != null) {
            blankTextView!!.text = "해당 카테고리의 사연이 없습니다."
        }
        if (registerTextView != null) {
            registerTextView!!.text = "첫 사연 작성하기"
        }
        // For listType 5 the default empty-list text is replaced and the link to write a first
        // story is hidden.
        if (listType == 5) {
            if (blankTextView != null) {
                blankTextView!!.text = "응원하는 사용자의 사연이 없습니다."
            }
            if (registerTextView != null) {
                registerTextView!!.visibility = View.GONE
            }
        }
        if (registerTextView != null) {
            // Opens StoryEditActivityKt with this fragment's category and story type; the result
            // comes back through onActivityResult.
            registerTextView!!.setOnClickListener(object : DebouncedClickListener() {
                override fun onClick(view: View) {
                    if (activity != null) {
                        val intent = Intent(activity, StoryEditActivityKt::class.java)
                        intent.putExtra("categoryId", categoryId)
                        intent.putExtra("storyType", storyType)
                        startActivityForResult(intent, 0)
                    }
                }
            })
        }
        return view
    }


    /**
     * The presenter stays attached after onDestroyView until here, and the view fields keep their
     * old views in between.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Also ends the swipe-refresh spinner, which showLoading never starts, so this serves both
     * initial loads and pull-to-refresh.
     */
    override fun hideLoading() {
        if (loadingBarLayout != null) {
            loadingBarLayout!!.visibility = View.GONE
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    override fun showLoading() {
        if (loadingBarLayout != null) {
            loadingBarLayout!!.visibility = View.VISIBLE
        }
    }

    override fun hideEmpty() {
        if (blankLayout != null) {
            blankLayout!!.visibility = View.GONE
        }
    }

    override fun showEmpty() {
        if (blankLayout != null) {
            blankLayout!!.visibility = View.VISIBLE
        }
    }

    override fun onStoriesShown() {

    }

    fun scrollToTop() {
        if (recyclerView != null)
            recyclerView!!.scrollToPosition(0)
    }

    /**
     * Builds a fresh model for the given category but keeps listType. The parameter shadows the
     * categoryId property, which keeps its argument value and is what the register link passes on.
     */
    fun reloadStories(categoryId: String?) {
        presenter.setModel(StoryDetailModel(activity, presenter, listType, categoryId))
        presenter.setLoadingState(false, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 10 with an Intent is handled; every other result is ignored.
        if (resultCode == 10) {
            if (data != null) {
                val refreshAll = data.getBooleanExtra("refreshAll", false)
                val storyId = data.getStringExtra("storyId")
                // The defaults -1 and 0 stand for absent, so the item is moved only when both
                // position and level were sent.
                val position = data.getIntExtra("position", -1)
                val level = data.getIntExtra("level", 0)
                val nEmpathize = data.getIntExtra("nEmpathize", 0)
                val isEmpathized = data.getBooleanExtra("isEmpathized", false)
                val nComment = data.getIntExtra("nComment", 0)
                val isCommented = data.getBooleanExtra("isCommented", false)
                val isStoryDeleted = data.getBooleanExtra("isStoryDeleted", false)

                if (level != 0 && position != -1)
                    presenter.notifyItemMoved(level, position)

                // When refreshAll is set, the per-story updates below are skipped, and only
                // listType 1 actually reloads and scrolls to the top.
                if (refreshAll) {
                    if (listType == 1) {
                        presenter.setLoadingState(false, true)
                        scrollToTop()
                    }
                } else if (storyId != null) {
                    // Each flag picks one of a paired pair of presenter calls, and the new count
                    // is passed either way; removal comes last, after both count updates.
                    if (isEmpathized) {
                        presenter.reactToStory(storyId, nEmpathize)
                    } else {
                        presenter.unreactToStory(storyId, nEmpathize)
                    }
                    if (isCommented) {
                        presenter.rateStory(storyId, nComment)
                    } else {
                        presenter.unrateStory(storyId, nComment)
                    }
                    if (isStoryDeleted) {
                        presenter.removeStory(storyId)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        if (viewCache != null)
            viewCache!!.clear()
    }
}
