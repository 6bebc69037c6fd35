/*
 * Loads pages of stories over a shared Volley request queue, keeps the returned stories and lookup
 * maps in public fields, and carries the server's next-page tokens from one call to the next.
 * loadPage and loadStories reset the tokens on reload, cancel the previous list request of the
 * same kind, send the current tokens, and mark loading. The inner listeners run on the UI thread
 * of the context, which they cast to Activity. They copy a good response into the fields and then
 * call presenter.refresh(reload), or hand the raw response to the presenter when
 * aiRecommendationMap is non-empty. sendEmpathy and postComment send one-off requests whose
 * listeners only report back or show an error toast.
 */
package synorio.mindcafe.ui.view.story.model

import android.app.Activity
import android.content.Context
import android.widget.Toast
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.policy.CustomRetryPolicy
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.FolloweesStoriesRequest
import synorio.mindcafe.volley.request.RoomAgreeRequest
import synorio.mindcafe.volley.request.StoryAiRecommendationFeedbackRequest
import synorio.mindcafe.volley.request.StoryListRequest
import synorio.mindcafe.volley.response.AgreeCountDetailResponse
import synorio.mindcafe.volley.response.EmptyListResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.response.StoryListResponse
import synorio.mindcafe.volley.counseling.CounselingPost
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyMarker
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.TranslatedName
import synorio.mindcafe.volley.counseling.UserProfile
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError

class StoryDetailModel(
    private val context: Context?,
    private val presenter: StoryListPresenter
) {
    /**
     * Every request built here goes into this one queue, taken from the RequestQueueHolder
     * instance for the context.
     */
    private val requestQueue: RequestQueue = RequestQueueHolder.getInstance(context).requestQueue
    /**
     * Sent by loadPage as the only category in a one-element set; only the four-argument
     * constructor sets it.
     */
    private var storyId: String? = null
    private var tag: String? = null
    /**
     * Set true when a list request is sent. It is set false again only by a listener that gets a
     * non-null response or by an error handler, so a null response leaves it true.
     */
    var loading = false
    var finished = false
    var items: MutableList<CounselingPost>? = ArrayList()
    var counselorMap: MutableMap<String, CounselorProfile> = HashMap()
    var userMap: MutableMap<String, UserProfile> = HashMap()
    var categoryMap: MutableMap<String, TranslatedName> = HashMap()
    var commentedMap: MutableMap<String, EmptyMarker> = HashMap()
    var empathyMap: MutableMap<String, EmptyStub> = HashMap()
    /**
     * The last list request of each kind is kept so the next load can cancel it before sending a
     * new one.
     */
    private var storyRequest: Request<StoryFeedResponse>? = null
    private var sectionRequest: Request<StoryListResponse>? = null
    /**
     * One policy object is shared by the loadStories and loadPage requests; fetchStoriesByIds,
     * sendEmpathy and postComment keep their requests' own policy.
     */
    private val retryPolicy = CustomRetryPolicy()
    /**
     * These six tokens are filled from the previous response and sent back as query fields. For
     * example, nextP becomes query and is sent as page, nextRt becomes cursor and is sent as
     * rangeType, and nextSc becomes lastId and is sent as score.
     */
    var query: String? = null
    var rangeType: String? = null
    var sortOrder: String? = null
    var orderBy: String? = null
    var lastId: Long? = null
    var cursor: Long? = null
    /**
     * Selects the request branch and flags in loadPage; it defaults to 1 and only the
     * four-argument constructor changes it.
     */
    private var listType = 1
    /**
     * When this holds at least one entry, StoryListListener passes each response to
     * presenter.onResponseLoaded and leaves the fields untouched. A null map, or the default empty
     * one, keeps the normal field update.
     */
    var aiRecommendationMap: Map<String, String>? = HashMap()
        private set

    constructor(
        context: Context?,
        presenter: StoryListPresenter,
        parameters: Map<String, String>?
    ) : this(context, presenter) {
        // A null argument is stored as null, which StoryListListener handles the same way as an
        // empty map.
        aiRecommendationMap = parameters
    }

    constructor(
        context: Context?,
        presenter: StoryListPresenter,
        tag: String?
    ) : this(context, presenter) {
        this.tag = tag
    }

    constructor(
        context: Context?, presenter: StoryListPresenter,
        listType: Int,
        category: String?
    ) : this(context, presenter) {
        this.listType = listType
        this.storyId = category
    }

    /**
     * The listener is built with reload true, so the presenter is refreshed as a reload. The
     * request is not kept in storyRequest, so a later load does not cancel it.
     */
    fun fetchStoriesByIds(ids: Array<String>?) {
        val query = StoryListRequest.StoryQuery()
        query.contentInfo = true
        val request = StoryListRequest.newStoriesByIds(
            context, ids, query, StoryListListener(true),
            StoryListErrorHandler()
        )
        requestQueue.add(request)
    }

    fun loadStories(keyword: String?, reload: Boolean) {
        if (reload) {
            // Chained resets: sortOrder is cleared first, then query and orderBy copy its null.
            sortOrder = null
            query = sortOrder
            orderBy = query
            lastId = null
            cursor = null
            rangeType = null
        }
        loading = true
        // Cancelling stops Volley from delivering the older response, so a late page cannot
        // overwrite the newer one.
        if (storyRequest != null) {
            storyRequest!!.cancel()
        }
        val queries = StoryListRequest.StoryQuery()
        queries.size = 15
        queries.query = keyword
        // keyword is the search text, while this.query is the page token from the last response.
        queries.page = this.query
        queries.rangeType = cursor
        queries.resultPage = sortOrder
        queries.reviewVersion = rangeType
        queries.newEdition = orderBy
        queries.score = lastId
        queries.contentInfo = true
        val request = StoryListRequest.newStoryRequest(
            context, queries, null,
            StoryListListener(reload), StoryListErrorHandler()
        )
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
        storyRequest = request
    }

    fun loadPage(reload: Boolean) {
        // Unlike loadStories, this reset keeps lastId; neither branch below sends it.
        if (reload) {
            sortOrder = null
            query = sortOrder
            orderBy = query
            cursor = null
            rangeType = null
        }
        loading = true
        // Only listType 5 goes through SectionListListener, which neither clears items nor updates
        // counselorMap or lastId.
        if (listType == 5) {
            if (sectionRequest != null) {
                sectionRequest!!.cancel()
            }
            val params = FolloweesStoriesRequest.FolloweesStoriesParams()
            // The followees request is scoped to the stored user id. Here only sortOrder, cursor
            // and rangeType are sent as tokens; query and orderBy are not.
            params.uid = UserProperties.getUserId(context)
            params.replyPage = sortOrder
            params.requestType = cursor
            params.replyVersion = rangeType
            params.count = 15
            if (storyId != null) {
                val categories: MutableSet<String> = HashSet()
                categories.add(storyId!!)
                params.categories = categories
            }
            val request = FolloweesStoriesRequest.create(
                context, params,
                SectionListListener(reload), SectionErrorHandler()
            )
            request.setRetryPolicy(retryPolicy)
            requestQueue.add(request)
            sectionRequest = request
        } else {
            // Only storyRequest is cancelled here, so a followees request still in flight can
            // still deliver its response.
            if (storyRequest != null) {
                storyRequest!!.cancel()
            }
            val queries = StoryListRequest.StoryQuery()
            queries.size = 15
            // orderBy is not set in this shared part; only listType 4 sends it, as newEdition.
            queries.page = query
            queries.rangeType = cursor
            queries.resultPage = sortOrder
            queries.reviewVersion = rangeType
            queries.contentInfo = true
            if (storyId != null) {
                val categories: MutableSet<String> = HashSet()
                categories.add(storyId!!)
                queries.categories = categories
            }
            if (tag != null) {
                val ruids = arrayOf(tag!!)
                queries.ruids = ruids
            }
            // Example: listType 3 sends recommended false with countLabel 1. listType 11 sets only
            // appPick. Other values, such as 7, add no flag. listType 5 never gets here.
            when (listType) {
                1 -> {
                    queries.recommended = false
                }
                2 -> {
                    queries.recommended = true
                    // Only the "all" category keeps recommended stories
                    val category = storyId
                    // With listType 2, storyId "Family" gives recommended false, while "ALL" or a
                    // null storyId keeps it true.
                    if (category != null && !category.equals("all", ignoreCase = true)) {
                        queries.recommended = false
                    }
                }
                3 -> {
                    queries.recommended = false
                    queries.countLabel = 1
                }
                4 -> {
                    queries.recommended = false
                    queries.order = 2
                    queries.newEdition = orderBy
                }
                6 -> {
                    queries.recommended = false
                    queries.peer = true
                }
                11 -> queries.appPick = true
            }
            val request = StoryListRequest.newStoryRequest(
                context, queries, null,
                StoryListListener(reload), StoryListErrorHandler()
            )
            request.setRetryPolicy(retryPolicy)
            requestQueue.add(request)
            storyRequest = request
        }
    }

    fun sendEmpathy(storyId: String?, agreeYn: String?) {
        // The !! operators throw NullPointerException for a null storyId or agreeYn before any
        // request is built.
        val listener = EmpathyListener(storyId!!, agreeYn!!)
        val errorHandler = EmpathyErrorHandler()
        val request = RoomAgreeRequest(
            context, "10", storyId, agreeYn,
            listener, errorHandler, null
        )
        requestQueue.add(request)
    }

    /**
     * Success only matters when the response carries errors: CommentPostListener then shows the
     * first error message and changes no state.
     */
    fun postComment(
        apiCmd: String?,
        sectionId: String?,
        storyId: String?,
        contentLength: Int?
    ) {
        val listener = CommentPostListener()
        val errorHandler = CommentPostErrorHandler()
        val request = StoryAiRecommendationFeedbackRequest(
            context,
            apiCmd,
            sectionId,
            storyId,
            contentLength,
            listener,
            errorHandler,
            null
        )
        requestQueue.add(request)
    }

    /**
     * reload is not used to choose the update. It is only passed on to presenter.refresh, so the
     * presenter decides whether to append or replace.
     */
    private inner class StoryListListener(
        val reload: Boolean
    ) : AbstractCustomSuccessListener<StoryFeedResponse>() {
        override fun handleResponse(response: StoryFeedResponse?) {
            if (context == null) {
                return
            }
            (context as Activity).runOnUiThread {
                if (response != null) {
                    run {
                        if (response.errors != null && !response.errors!!.isEmpty()) {
                            Toast.makeText(
                                context, response.errors!![0].message,
                                Toast.LENGTH_SHORT
                            ).show()
                            // return@run leaves only the run block, so loading is still reset
                            // below even when the server reported errors.
                            return@run
                        }
                        // With extra parameters the presenter takes the raw response
                        if (aiRecommendationMap == null || aiRecommendationMap!!.isEmpty()) {
                            // items is cleared on every page, not just on reload. If the response
                            // has no stories, items stays empty rather than keeping the old list.
                            items?.clear()
                            if (response.stories != null) {
                                items = response.stories!!
                            }
                            // Each map is replaced only when the response supplies it; a null map
                            // in the response keeps the previous one.
                            if (response.counselorIdMap != null) {
                                counselorMap = (response.counselorIdMap)!!
                            }
                            if (response.registererIdMap != null) {
                                userMap = (response.registererIdMap)!!
                            }
                            if (response.categoryIdMap != null) {
                                categoryMap = (response.categoryIdMap)!!
                            }
                            if (response.storyIdCommentMap != null) {
                                commentedMap = (response.storyIdCommentMap)!!
                            }
                            if (response.storyIdEmpathyMap != null) {
                                empathyMap = response.storyIdEmpathyMap!!
                            }
                            // A token is overwritten only when the response has a value for it, so
                            // a null next token leaves the old one for the next request.
                            if (response.nextP != null) {
                                query = response.nextP
                            }
                            if (response.nextRt != null) {
                                cursor = response.nextRt
                            }
                            if (response.nextRp != null) {
                                sortOrder = response.nextRp
                            }
                            if (response.nextRv != null) {
                                rangeType = response.nextRv
                            }
                            if (response.nextNe != null) {
                                orderBy = response.nextNe
                            }
                            if (response.nextSc != null) {
                                lastId = response.nextSc
                            }
                            presenter.refresh(reload)
                        } else {
                            presenter.onResponseLoaded(response)
                        }
                    }
                    loading = false
                }
            }
        }
    }

    private inner class StoryListErrorHandler : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            // The base listener handles the error first; this override only clears loading so
            // another page can be requested.
            super.onErrorResponse(volleyError)
            loading = false
        }
    }

    private inner class SectionListListener(val reload: Boolean) : AbstractCustomSuccessListener<StoryListResponse>() {
        override fun handleResponse(response: StoryListResponse?) {
            if (context == null) {
                return
            }
            (context as Activity).runOnUiThread {
                if (response != null) {
                    run {
                        if (response.errors != null && !response.errors!!.isEmpty()) {
                            Toast.makeText(
                                context, response.errors!![0].message,
                                Toast.LENGTH_SHORT
                            ).show()
                            return@run
                        }
                        // Here items is not cleared first, so a response without stories keeps the
                        // previous list.
                        if (response.stories != null) {
                            items = response.stories!!
                        }
                        if (response.registererIdMap != null) {
                            userMap = response.registererIdMap!!
                        }
                        if (response.categoryIdMap != null) {
                            categoryMap = response.categoryIdMap!!
                        }
                        if (response.storyIdCommentMap != null) {
                            commentedMap = response.storyIdCommentMap!!
                        }
                        if (response.storyIdEmpathyMap != null) {
                            empathyMap = response.storyIdEmpathyMap!!
                        }
                        // This response names its page token nextPage, while the story feed uses
                        // nextP; both end up in query.
                        if (response.nextPage != null) {
                            query = response.nextPage
                        }
                        if (response.nextRt != null) {
                            cursor = response.nextRt
                        }
                        if (response.nextRp != null) {
                            sortOrder = response.nextRp
                        }
                        if (response.nextRv != null) {
                            rangeType = response.nextRv
                        }
                        if (response.nextNe != null) {
                            orderBy = response.nextNe
                        }
                        // The presenter is refreshed only when the response has no errors; an
                        // error toast skips this step.
                        presenter.refresh(reload)
                    }
                    loading = false
                }
            }
        }
    }

    private inner class SectionErrorHandler : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            loading = false
        }
    }

    private inner class EmpathyListener(
        val storyId: String,
        val agreeYn: String
    ) : AbstractCustomSuccessListener<AgreeCountDetailResponse>() {
        override fun handleResponse(response: AgreeCountDetailResponse?) {
            if (context == null) {
                return
            }
            (context as Activity).runOnUiThread {
                if (response != null) {
                    // An errYn of "y", in any case, shows errMsg and skips the presenter call. A
                    // null errYn or any other value counts as success.
                    if (response.errYn != null && response.errYn.equals("y", ignoreCase = true)) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    // Any agreeYn other than "y", in any case, is treated as removing the
                    // reaction. The server's agreeNum becomes the new count.
                    if (agreeYn.equals("y", ignoreCase = true)) {
                        presenter.reactToStory(storyId, response.agreeNum)
                    } else {
                        presenter.unreactToStory(storyId, response.agreeNum)
                    }
                }
            }
        }
    }

    private inner class EmpathyErrorHandler : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            // A failed reaction request does not reset loading; it only sets finished to false.
            finished = false
        }
    }

    private inner class CommentPostListener : AbstractCustomSuccessListener<EmptyListResponse>() {
        override fun handleResponse(response: EmptyListResponse?) {
            if (context == null) {
                return
            }
            (context as StoryDetailActivityKt).runOnUiThread {
                if (response != null) {
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(
                            context, response.errors[0].message,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@runOnUiThread
                    }
                }
            }
        }
    }

    private inner class CommentPostErrorHandler : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            // Only the base error handling runs; no field or presenter is touched.
            super.onErrorResponse(volleyError)
        }
    }
}
