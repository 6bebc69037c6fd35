/*
 * Sits between a StoryDetailModel that loads and changes stories and a StoryDataView that holds
 * the displayed list and its lookup maps. It also drives a StoryScrollListener, which it tells
 * which rows changed, and a StoryStateListener, which shows the loading and empty states. Data
 * reaches the displayed list in two ways: refresh copies the model's list and maps wholesale,
 * while onResponseLoaded copies them from a server response. The rating and reaction methods edit
 * the held items in place and then report the index they touched. Several methods apply !! to the
 * model or the items, so setModel and setAdapterModel must come first.
 */
package synorio.mindcafe.ui.view.story.presenter

import android.widget.AdapterView
import synorio.mindcafe.ui.view.story.adapter.StoryDataView
import synorio.mindcafe.ui.view.story.adapter.StoryScrollListener
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener
import synorio.mindcafe.ui.view.story.model.StoryDetailModel
import synorio.mindcafe.volley.counseling.EmptyMarker
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.response.StoryFeedResponse

class StoryListPresenter {

    private var loadListener: StoryStateListener? = null
    private var scrollListener: StoryScrollListener? = null
    private var viewModel: StoryDataView? = null
    private var searchModel: StoryDetailModel? = null

    /**
     * Returns false when no model has been set.
     */
    fun isLoading(): Boolean {
        return searchModel?.loading ?: false
    }

    fun setModel(model: StoryDetailModel) {
        searchModel = model
    }

    fun setAdapterModel(adapterModel: StoryDataView) {
        viewModel = adapterModel
    }

    fun setAdapterView(adapterView: StoryScrollListener) {
        scrollListener = adapterView
    }

    fun setRefreshing(refreshing: Boolean) {
        // Writes the model's finished flag, which hasNextPage reads back; every rating and
        // reaction method calls this with false after its update.
        searchModel?.finished = refreshing
    }

    fun refresh(reset: Boolean) {
        if (reset) {
            val oldSize = viewModel?.items?.size ?: 0
            viewModel?.clearData()
            scrollListener?.onRefresh()
        }


        // Read after the optional clear, so with reset true this is the size left by clearData; it
        // becomes the start of the changed range.
        val oldSize = viewModel?.items?.size

        // Replaces the displayed list and maps rather than merging them; each !! throws if the
        // model or that field is null.
        viewModel?.items = searchModel?.items!!
        viewModel?.counselorMap = searchModel?.counselorMap!!
        viewModel?.userMap = searchModel?.userMap!!
        viewModel?.categoryMap = searchModel?.categoryMap!!
        viewModel?.commentedMap = searchModel?.commentedMap!!
        viewModel?.empathyMap = searchModel?.empathyMap!!
        // Example: 20 items shown and a model now holding 30 gives onRangeChanged(20, 30).
        scrollListener?.onRangeChanged(oldSize!!, searchModel?.items?.size!!)

        // hideLoading always fires before the empty state is set either way.
        loadListener?.let{ listener ->
            listener.hideLoading()
            if (viewModel?.items?.isNotEmpty()!!) {
                listener.hideEmpty()
            } else {
                listener.showEmpty()
            }
        }
    }

    /**
     * Does the same as the reset branch of refresh, without copying any model data.
     */
    fun resetAdapter() {
        viewModel?.clearData()
        scrollListener?.onRefresh()
    }

    fun attachView(view: StoryStateListener) {
        loadListener = view
    }

    fun removeStory(storyId: String) {
        viewModel?.items?.let { items ->
            var position = AdapterView.INVALID_POSITION
            for ((i, counseling) in items.withIndex()) {
                if (storyId == counseling.id) {
                    position = i
                    break
                }
            }
            if (position != AdapterView.INVALID_POSITION) {
                viewModel?.items?.removeAt(position)
            }
        }
        scrollListener?.onRefresh()
    }

    fun updateStoryText(storyId: String?, text: String?) {
        searchModel?.sendEmpathy(storyId, text)
    }

    fun rateStory(storyId: String, rating: Int) {
        // Marks the story as commented with a new EmptyMarker, then stores rating as its nComments
        // count.
        val empathy = EmptyMarker()
        viewModel?.commentedMap?.put(storyId, empathy)
        // index of the matching story, or the list size when none matches
        var selectedIndex = 0
        // The id match ignores case, and only the first match is updated. Example: ids a, B, c
        // with storyId "b" update index 1 and select page 1.
        for (counseling in viewModel?.items!!) {
            if (counseling.id?.equals(storyId, true) == true) {
                counseling.nComments = rating
                break
            }
            selectedIndex++
        }
        scrollListener?.onPageSelected(selectedIndex)
        setRefreshing(false)
    }

    fun unrateStory(storyId: String, rating: Int) {
        // Undoes rateStory's map entry, but still writes rating into nComments as given rather
        // than decrementing it.
        viewModel?.commentedMap?.remove(storyId)
        var selectedIndex = 0
        for (counseling in viewModel?.items!!) {
            if (counseling.id?.equals(storyId, true) == true) {
                counseling.nComments = rating
                break
            }
            selectedIndex++
        }
        scrollListener?.onPageSelected(selectedIndex)
        setRefreshing(false)
    }

    fun reactToStory(storyId: String, rating: Int) {
        val empathy = EmptyStub()
        // Same lookup as rateStory, but it updates nEmpathies and empathyMap.
        viewModel?.empathyMap?.put(storyId, empathy)
        var selectedIndex = 0
        for (counseling in viewModel?.items!!) {
            if (counseling.id?.equals(storyId, ignoreCase = true) == true) {
                counseling.nEmpathies = rating
                break
            }
            selectedIndex++
        }
        scrollListener?.onPageSelected(selectedIndex)
        setRefreshing(false)
    }

    fun unreactToStory(storyId: String, rating: Int) {
        // Undoes reactToStory's map entry in the same way, writing rating into nEmpathies as
        // given.
        viewModel?.empathyMap?.remove(storyId)
        var selectedIndex = 0
        for (counseling in viewModel?.items!!) {
            if (counseling.id?.equals(storyId, ignoreCase = true) == true) {
                counseling.nEmpathies = rating
                break
            }
            selectedIndex++
        }
        scrollListener?.onPageSelected(selectedIndex)
        setRefreshing(false)
    }

    fun onResponseLoaded(response: StoryFeedResponse) {
        // A null or empty story list leaves everything unchanged and skips both onRefresh and
        // onStoriesShown.
        response.stories?.let { stories ->
            if (stories.isNotEmpty() == true) {
                viewModel?.items = stories
                // Each map is replaced only when the response carries a non-empty one; otherwise
                // the previous map stays alongside the new story list.
                response.counselorIdMap?.let { counselorIdMap ->
                    if (counselorIdMap.isNotEmpty() == true) {
                        viewModel?.counselorMap = counselorIdMap
                    }
                }

                response.registererIdMap?.let { registererIdMap ->
                    if (registererIdMap.isNotEmpty() == true) {
                        viewModel?.userMap = registererIdMap
                    }
                }
                response.categoryIdMap?.let { categoryIdMap ->
                    if (categoryIdMap.isNotEmpty() == true) {
                        viewModel?.categoryMap = categoryIdMap
                    }
                }
                response.storyIdCommentMap?.let { storyIdCommentMap ->
                    if (storyIdCommentMap.isNotEmpty() == true) {
                        viewModel?.commentedMap = storyIdCommentMap
                    }
                }
                response.storyIdEmpathyMap?.let { storyIdEmpathyMap ->
                    if (storyIdEmpathyMap.isNotEmpty() == true) {
                        viewModel?.empathyMap = storyIdEmpathyMap
                    }
                }
                response.storyIdAiRecommendationsMap?.let { storyIdAiRecommendationsMap ->
                    if (storyIdAiRecommendationsMap.isNotEmpty() == true) {
                        viewModel?.aiRecommendationMap = storyIdAiRecommendationsMap
                    }
                }

                // Fires only after the list and every map have been assigned, so listeners see
                // them together.
                scrollListener?.onRefresh()
                loadListener?.onStoriesShown()
            }
        }
    }

    fun notifyItemMoved(fromPosition: Int, toPosition: Int) {
        // Only reports the move; the held list is not reordered here.
        scrollListener?.onScrollChanged(fromPosition, toPosition)
    }

    fun notifyItemChanged(position: Int) {
        scrollListener?.onPageSelected(position)
    }

    fun setLoadingState(isLoading: Boolean, hasData: Boolean) {
        if (hasData) {
            // The loading bar shows only for a load that is not a pull-to-refresh.
            loadListener?.let { listener ->
                if (!isLoading) {
                    listener.showLoading()
                }
            }
        }
        // The page is requested whatever the flags, after any loading bar is shown; throws if no
        // model is set.
        searchModel!!.loadPage(hasData)
    }

    fun setStoryCategories(categories: Array<String>?) {
        searchModel?.fetchStoriesByIds(categories)
    }

    fun hasNextPage(): Boolean {
        // Reads the flag that setRefreshing writes; throws if no model is set or the flag is null.
        return searchModel?.finished!!
    }

    fun toggleStory(storyId: String?, isLoading: Boolean, isLoadingNextPage: Boolean) {
        // The loading bar shows only for a load that is not a next-page load.
        if (isLoading) {
            if (!isLoadingNextPage) {
                loadListener?.showLoading()
            }
        }
        // Forwards both values whatever the flags; throws if no model is set.
        searchModel!!.loadStories(storyId, isLoading)
    }

    fun createStory(title: String?, story: String?, status: String?, postStory: Int?) {
        // Passes all four values through unchanged, nulls included; does nothing without a model.
        searchModel?.postComment(title, story, status, postStory)
    }

    fun detachView() {
        // Only the state listener is cleared; the scroll listener, the data view and the model
        // stay set.
        loadListener = null
    }
}
