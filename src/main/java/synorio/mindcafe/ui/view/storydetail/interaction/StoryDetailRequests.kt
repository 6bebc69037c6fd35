/*
 * Sends the network requests behind a story detail screen through one Volley queue and routes each
 * reply back to that screen. Each public method builds one request, attaches a success and an
 * error listener, and enqueues it. Most success listeners switch to the hosting activity's UI
 * thread, show a toast when the server reports an error, and otherwise pass results to the
 * CommentController or cache them in the public read-only fields. Comments load in a chain:
 * loadStoryDetail resets the paging cursor and fetches a first page, whose listener queues
 * loadNextStoryPage, and each later page stores the cursor for the next call. The flags
 * isBookmarking, isEmpathizing and isAgreeing are only ever set to false in this class.
 */
package synorio.mindcafe.ui.view.storydetail.interaction

import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.ui.view.RegisterEmailActivity
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt
import synorio.mindcafe.ui.view.comment.presenter2.CommentController
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.policy.CustomRetryPolicy
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.BookmarkRequest
import synorio.mindcafe.volley.request.CommentAgreeRequest
import synorio.mindcafe.volley.request.CommentUndislikeRequest
import synorio.mindcafe.volley.request.EducationListRequest
import synorio.mindcafe.volley.request.ExcludeUserRequest
import synorio.mindcafe.volley.request.RoomAgreeRequest
import synorio.mindcafe.volley.request.RoomCommentRequest
import synorio.mindcafe.volley.request.RoomListRequest2
import synorio.mindcafe.volley.request.StoryCommentListRequest
import synorio.mindcafe.volley.request.StoryCommentShareRequest
import synorio.mindcafe.volley.request.StoryCounsellingRecommendationRequest
import synorio.mindcafe.volley.request.StoryListRequest
import synorio.mindcafe.volley.request.StoryReportRequest
import synorio.mindcafe.volley.response.AgreeCountDetailResponse
import synorio.mindcafe.volley.response.AgreeCountResponse
import synorio.mindcafe.volley.response.CounsellingCountResponse
import synorio.mindcafe.volley.response.DeleteStatusResponse
import synorio.mindcafe.volley.response.EducationListResponse
import synorio.mindcafe.volley.response.ErrorResponseB
import synorio.mindcafe.volley.response.LikeStatusResponse
import synorio.mindcafe.volley.response.NoDataResponseA
import synorio.mindcafe.volley.response.ResultResponse
import synorio.mindcafe.volley.response.StoryCommentFeedResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.response.VoidResponse
import synorio.mindcafe.volley.response.VoteStatusResponse
import synorio.mindcafe.volley.counseling.ArticleContent
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

/**
 * context may be null, and then every listener except AiDislikeListener returns without doing
 * anything. When context is not null, most listeners cast it to StoryDetailActivityKt, so it must
 * be that activity or the cast throws. storyId goes out with every request that targets the story
 * itself.
 */
class StoryDetailRequests(private val context: Context?, private val presenter: CommentController, private val storyId: String?) {

    /**
     * This one policy instance is shared by the list loads and sendComment. Bookmark,
     * comment-agree and AI-dislike requests each get a fresh CustomRetryPolicy. The remaining
     * requests keep Volley's default policy.
     */
    private val retryPolicy = CustomRetryPolicy()
    /**
     * Every request built below is added to this one queue, so replies can arrive in any order
     * relative to each other.
     */
    private val requestQueue: RequestQueue = RequestQueueHolder.getInstance(context).requestQueue
    var isCommentLocked = false
    /**
     * Cleared by BookmarkListener after any reply and by BookmarkErrorListener; nothing in this
     * class sets it to true.
     */
    var isBookmarking = false
    /**
     * Cleared only by EmpathyErrorListener; a successful empathy reply leaves it as it was.
     */
    var isEmpathizing = false
    /**
     * Cleared when the agree reply has errYn "y" or the request fails; a successful agree or
     * un-agree leaves it unchanged.
     */
    var isAgreeing = false
    /**
     * The most recent next-page request, kept so that a later loadNextStoryPage can cancel it
     * while refreshing is still true.
     */
    private var pendingRequest: Request<StoryCommentFeedResponse>? = null
    /**
     * Sent as the page parameter of the next page; null right after loadStoryDetail, then replaced
     * by nextP from each step-0 reply that carries one.
     */
    private var cursorToken: String? = null
    /**
     * Sent as the range type of the next page; reset and refreshed in the same way as cursorToken,
     * from nextRt.
     */
    private var cursorOffset: Long? = null
    /**
     * True from the moment a next page is queued until its reply or error arrives;
     * loadNextStoryPage reads it to decide whether to cancel pendingRequest.
     */
    private var refreshing = false
    /**
     * Replaced as a whole, not appended to, by each page reply that includes the list; a reply
     * whose list is null keeps the previous one.
     */
    var storyComments: List<CounselorComment> = ArrayList()
        private set
    var counselorComments: List<ArticleContent> = ArrayList()
        private set
    /**
     * Replaced from each page reply's userIdMap when that map is not null.
     */
    var userIdMap: Map<String, UserProfile> = HashMap<String, UserProfile>()
        private set
    /**
     * Set from the registerer map of a successful StoryDetailListener reply; stays null until
     * then.
     */
    var registeredUser: UserProfile? = null
        private set
    /**
     * Replaced from each page reply's commentIdEmpathyMap when that map is not null.
     */
    var commentEmpathyMap: Map<String, EmptyStub> = HashMap()
        private set
    /**
     * Replaced from each page reply's counselorIdMap when not null; the first key also triggers an
     * education request.
     */
    var counselorIdMap: Map<String, CounselorProfile> = HashMap()
        private set
    var selectedUser: UserProfile? = null

    /**
     * Lets a caller set the paging position by hand; the next loadNextStoryPage sends it, and
     * loadStoryDetail clears it again.
     */
    fun updateCursorToken(token: String?) {
        cursorToken = token
    }

    /**
     * Counterpart of updateCursorToken for the range value; the same reset rules apply.
     */
    fun updateCursorOffset(offset: Long?) {
        cursorOffset = offset
    }

    // Intentionally does nothing.
    fun setLoading(loading: Boolean) {}

    /**
     * Sends a default StoryQuery for storyId. StoryDetailListener handles the reply: it applies it
     * to the presenter, fills registeredUser and forwards any AI recommendations.
     */
    fun loadCounselorComments() {
        val params = StoryListRequest.StoryQuery()
        val request = StoryListRequest.newStoryRequest(context, params, storyId, StoryDetailListener(), StoryDetailErrorListener())
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
    }

    /**
     * Clearing both cursor values first makes the chained next page start from the beginning
     * instead of from a cursor left over from earlier paging.
     */
    fun loadStoryDetail() {
        cursorToken = null
        cursorOffset = null
        val params = StoryCommentListRequest.StoryCommentListQuery()
        params.setIncludeCount(true)
        params.setStoryIds(arrayOf(storyId))
        // Step 1 makes the reply handler queue loadNextStoryPage at once, so one call loads the
        // counted first page followed by a second page.
        val request = StoryCommentListRequest.newStoryCommentListRequest(context, params, CommentPageListener(1), CommentPageErrorListener())
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
    }

    /**
     * Loads a page of at most 15 comments from the current cursor; the reply, handled as step 0,
     * stores the next cursor and refreshes the presenter.
     */
    fun loadNextStoryPage() {
        val pendingRequest = pendingRequest
        // Cancels the previous page only while it is still marked in flight. For example, a second
        // call made before the first page's reply arrives cancels that first request, so only the
        // newer page is delivered.
        pendingRequest?.let { if (refreshing) it.cancel() }
        refreshing = true
        val params = StoryCommentListRequest.StoryCommentListQuery()
        params.setIncludeCount(false)
        params.setDetailed(false)
        // Both cursor values are null on the first page after loadStoryDetail, and that page is
        // requested without a position.
        params.setPage(cursorToken)
        params.setRangeType(cursorOffset)
        params.setStoryIds(arrayOf(storyId))
        params.setSize(15)
        val request = StoryCommentListRequest.newStoryCommentListRequest(context, params, CommentPageListener(0), CommentPageErrorListener())
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
        // Kept only after enqueueing, so a cancel in a later call targets this request.
        this.pendingRequest = request
    }

    /**
     * BookmarkListener reuses yesNo to choose between the register and unregister messages; "y",
     * in any case, means register. Each call gets a new retry policy instead of the shared one.
     */
    fun toggleBookmark(yesNo: String) {
        val request = BookmarkRequest(context, storyId, yesNo, BookmarkListener(yesNo), BookmarkErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue.add(request)
    }

    fun toggleEmpathy(yesNo: String?) {
        // yesNo!! throws NullPointerException before anything is enqueued if the caller passes
        // null.
        val request = RoomAgreeRequest(context, "10", storyId, yesNo!!, EmpathyListener(yesNo), EmpathyErrorListener(), null)
        requestQueue.add(request)
    }

    /**
     * Both arguments are asserted non-null here, so a null id or flag throws before a request
     * exists. The listener keeps commentId so that the presenter updates the matching comment.
     */
    fun updateCommentAgree(commentId: String?, yesNo: String?) {
        val listener = CommentAgreeListener(commentId!!, yesNo!!)
        val request = CommentAgreeRequest(context, "10", commentId, yesNo, listener, CommentAgreeErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue.add(request)
    }

    /**
     * EmpathizeListener handles the reply; on success it may show the account dialog and then asks
     * the presenter to reload comments.
     */
    fun sendComment(yesNo: String?, commentId: String?) {
        val request = RoomCommentRequest(context, "y", "10", storyId, commentId, yesNo, EmpathizeListener(), EmpathizeErrorListener(), null)
        request.setRetryPolicy(retryPolicy)
        requestQueue.add(request)
    }

    /**
     * yesNo decides which success toast RecommendListener shows; the presenter receives the
     * returned count in either case.
     */
    fun recommendStory(commentId: String?, yesNo: String) {
        val request = StoryCounsellingRecommendationRequest(context, commentId, yesNo, RecommendListener(yesNo), RecommendErrorListener(), null)
        requestQueue.add(request)
    }

    /**
     * The success listener for this request only posts an empty block to the UI thread, so a
     * successful share changes nothing on screen.
     */
    fun shareComment(commentId: String?) {
        val request = StoryCommentShareRequest(context, commentId, CounselorListener(), CounselorErrorListener(), null)
        requestQueue.add(request)
    }

    /**
     * ReportStoryListener shows either the server's error message or a fixed success message;
     * nothing else changes.
     */
    fun reportStory() {
        val request = StoryReportRequest(context, "10", storyId, ReportStoryListener(), ReportStoryErrorListener(), null)
        requestQueue.add(request)
    }

    /**
     * The request is built from RoomListRequest2 with its board id set to storyId. On success
     * DeleteStoryListener shows a toast and finishes the activity.
     */
    fun deleteStory() {
        val params = RoomListRequest2.RoomListParams()
        params.setBoardId(storyId)
        val request = RoomListRequest2.createRoomListRequest(context, params, DeleteStoryListener(), DeleteStoryErrorListener())
        requestQueue.add(request)
    }

    /**
     * A reply with no errors makes BlockedUserListener show a notice and finish the activity.
     */
    fun checkBlockedUser(profileId: String?) {
        val request = ExcludeUserRequest(context, profileId, BlockedUserListener(), BlockedUserErrorListener(), null)
        requestQueue.add(request)
    }

    /**
     * Uses a new retry policy, like the bookmark and comment-agree requests.
     */
    fun cancelAiDislike(commentId: String?) {
        val request = CommentUndislikeRequest(context, commentId, AiDislikeListener(), AiDislikeErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue.add(request)
    }

    /**
     * Fetches the education list for one counselor id; it is called only from the page handler,
     * once per page reply that has a counselor map.
     */
    private fun postEducationRequest(counsellorId: String?) {
        val params = EducationListRequest.EducationListParams()
        params.setUids(counsellorId)
        val request = EducationListRequest.create(context, params, EducationListener(), EducationErrorListener())
        requestQueue.add(request)
    }

    /**
     * The base address comes from the mindcafe.log.url system property, with a built-in default.
     * storyId and the stored user id are placed straight into the path and query string.
     */
    fun logStory() {
        val logUri = System.getProperty("mindcafe.log.url", "http://log-server.example") + "/api/v1/log/story/$storyId?uid=${UserProperties.getUserId(context)}"
        // A plain StringRequest whose success and error listeners both ignore the result, so
        // logging never affects the screen.
        val request = StringRequest(Request.Method.GET, logUri, StoryLogListener(), StoryLogErrorListener())
        requestQueue.add(request)
    }

    /**
     * Handles a server error by showing only the first message; otherwise it feeds the presenter
     * first and then fills registeredUser and the recommendations.
     */
    private inner class StoryDetailListener : AbstractCustomSuccessListener<StoryFeedResponse>() {
        override fun handleResponse(feedResponse: StoryFeedResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errors = feedResponse.errors
                    if (errors != null && errors.isNotEmpty()) {
                        val errMsg = errors[0].message
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        presenter.applyCommentResponse(feedResponse)
                        val userIdMap = feedResponse.registererIdMap
                        if (!userIdMap.isEmpty()) {
                            // The !! throws if the map is not empty but has no entry for the
                            // story's registererId.
                            registeredUser = userIdMap[feedResponse.story.registererId]!!
                        }
                        val storyIdAiRecommendationMap = feedResponse.storyIdAiRecommendationsMap
                        if (storyIdAiRecommendationMap != null) {
                            if (!storyIdAiRecommendationMap.isEmpty()) {
                                // The map's keys are copied into an array and passed with the map,
                                // in the map's own key order.
                                presenter.applyRecommendations(storyIdAiRecommendationMap, ArrayList(storyIdAiRecommendationMap.keys).toTypedArray())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds nothing to the base ApiErrorListener handling.
     */
    private inner class StoryDetailErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    // step 1 loads the first page and then the next one; step 0 stores the paging cursor.
    private inner class CommentPageListener(private val step: Int) : AbstractCustomSuccessListener<StoryCommentFeedResponse>() {
        /**
         * Each field below is replaced only when the reply carries a non-null value, so a partial
         * reply leaves older data in place.
         */
        override fun handleResponse(feedResponse: StoryCommentFeedResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errors = feedResponse.errors
                    if (errors != null && errors.isNotEmpty()) {
                        Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                        // Clearing the flag on a server error means the next loadNextStoryPage
                        // will not try to cancel the failed request.
                        refreshing = false
                    } else {
                        val storyCommentList = feedResponse.storyCommentList
                        if (storyCommentList != null) {
                            storyComments = storyCommentList
                        }
                        val counselorCommentInfoList = feedResponse.counselorCommentInfoList
                        if (counselorCommentInfoList != null) {
                            counselorComments = counselorCommentInfoList
                        }
                        val userProfileMap = feedResponse.userIdMap
                        if (userProfileMap != null) {
                            userIdMap = userProfileMap
                        }
                        val counselorProfileMap = feedResponse.counselorIdMap
                        if (counselorProfileMap != null) {
                            counselorIdMap = counselorProfileMap
                            // The break ends the loop after the first key, so each reply sends at
                            // most one education request, for the counselor that comes first in
                            // the map's iteration order.
                            for (counselorId in counselorIdMap.keys) {
                                postEducationRequest(counselorId)
                                break
                            }
                        }
                        val emptyStubMap = feedResponse.commentIdEmpathyMap
                        if (emptyStubMap != null) {
                            commentEmpathyMap = emptyStubMap
                        }
                        // Step 1 queues the next page before refreshAll runs. loadNextStoryPage
                        // sets refreshing to true, and the assignment at the end of this branch
                        // keeps it set while that page is still in flight.
                        if (step == 1) {
                            loadNextStoryPage()
                        }
                        if (step == 0) {
                            // A null nextP or nextRt keeps the previous cursor value, so the next
                            // call sends the same position again.
                            val page = feedResponse.nextP
                            if (page != null) {
                                cursorToken = page
                            }
                            val rt = feedResponse.nextRt
                            if (rt != null) {
                                cursorOffset = rt
                            }
                        }
                        presenter.refreshAll()
                        // For step 0 this sets the flag to false, so the next loadNextStoryPage
                        // enqueues without cancelling anything.
                        refreshing = step == 1
                    }
                }
            }
        }
    }

    /**
     * Clears refreshing after a failed page so that a retry does not cancel a request that has
     * already ended.
     */
    private inner class CommentPageErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            refreshing = false
        }
    }

    /**
     * On success, forwards a short education list to the presenter; a server error shows only its
     * first message.
     */
    private inner class EducationListener : AbstractCustomSuccessListener<EducationListResponse>() {
        override fun handleResponse(educationListResponse: EducationListResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errors = educationListResponse.errors
                    if (errors != null && errors.isNotEmpty()) {
                        val errMsg = errors[0].message
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        val educationList = educationListResponse.educationList
                        // A null or empty list skips the presenter call entirely.
                        if (educationList != null && !educationList.isEmpty()) {
                            val limitedEducations = ArrayList<EducationListResponse.Education>()
                            var count = 0
                            // Keeps at most the first two entries.
                            for (education in educationList) {
                                limitedEducations.add(education)
                                if (count == 1) {
                                    break
                                }
                                count++
                            }
                            presenter.addEducation(limitedEducations)
                        }
                    }
                }
            }
        }
    }

    private inner class EducationErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * The reply is ignored apart from an empty UI-thread post.
     */
    private inner class CounselorListener : AbstractCustomSuccessListener<NoDataResponseA>() {
        override fun handleResponse(noDataResponse: NoDataResponseA) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {}
            }
        }
    }

    private inner class CounselorErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * yesNo equal to "y" in any case selects the success message; any other value selects the
     * cancel message. The presenter gets nCounselingRecommendation in both cases.
     */
    private inner class RecommendListener(private val yesNo: String) : AbstractCustomSuccessListener<CounsellingCountResponse>() {
        override fun handleResponse(countResponse: CounsellingCountResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errors = countResponse.errors
                    if (errors != null && errors.isNotEmpty()) {
                        Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                    } else {
                        if (yesNo.equals("y", ignoreCase = true)) {
                            Toast.makeText(context, context.getString(R.string.recommend_story_success_message), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, context.getString(R.string.recommend_cancel_story_success_message), Toast.LENGTH_SHORT).show()
                        }
                        presenter.updateRecommendCount(countResponse.nCounselingRecommendation)
                    }
                }
            }
        }
    }

    private inner class RecommendErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * The server signals an error with errYn "y" and its own errMsg. Otherwise a like or unlike
     * toast follows yesNo, and agreeNum updates the presenter. isEmpathizing is not touched here.
     */
    private inner class EmpathyListener(private val yesNo: String) : AbstractCustomSuccessListener<AgreeCountDetailResponse>() {
        override fun handleResponse(countResponse: AgreeCountDetailResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errYn = countResponse.errYn
                    if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                        val errMsg = countResponse.errMsg
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        if (yesNo.equals("y", ignoreCase = true)) {
                            Toast.makeText(context, context.getString(R.string.default_like_message), Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, context.getString(R.string.default_unlike_message), Toast.LENGTH_SHORT).show()
                        }
                        presenter.updateEmpathyCount(countResponse.agreeNum)
                    }
                }
            }
        }
    }

    private inner class EmpathyErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            isEmpathizing = false
        }
    }

    /**
     * isBookmarking is cleared on the UI thread after every reply, whether the server reported an
     * error or not.
     */
    private inner class BookmarkListener(private val yesNo: String) : AbstractCustomSuccessListener<DeleteStatusResponse>() {
        override fun handleResponse(statusResponse: DeleteStatusResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    // When the reply is null, no toast is shown, but the flag below is still
                    // cleared.
                    if (statusResponse != null) {
                        val errYn = statusResponse.errYn
                        if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                            val errMsg = statusResponse.errMsg
                            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                        } else {
                            if (yesNo.equals("y", ignoreCase = true)) {
                                Toast.makeText(context, context.getString(R.string.register_bookmark_message), Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, context.getString(R.string.unregister_bookmark_message), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    isBookmarking = false
                }
            }
        }
    }

    private inner class BookmarkErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            isBookmarking = false
        }
    }

    /**
     * After a successful empathize, the account dialog appears only for device-authenticated users
     * who have not seen it yet. The toast and the presenter reload run right after show(), without
     * waiting for the dialog to close.
     */
    private inner class EmpathizeListener : AbstractCustomSuccessListener<VoteStatusResponse>() {
        override fun handleResponse(statusResponse: VoteStatusResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errYn = statusResponse.errYn
                    if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                        val errMsg = statusResponse.errMsg
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        if (UserProperties.getAuthMethod(context) == "device" && !UserProperties.isAccountLossMessageShown(context)) {
                            val dialog = TitleDialog(context)
                            dialog.showTitle("회원가입하고 내 사용 정보를 지키세요.")
                            val messageTextView = dialog.findViewById<TextView>(ViewIds.message_text_view)
                            messageTextView.text = "마카님은 회원가입을 하지 않은 상태입니다. 앱을 새로 설치할 경우 로그인이 불가하며, 작성하신 사연, 댓글, 마인드포스팅 등의 사용 정보가 유실될 수 있습니다."
                            val positiveTextView = dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            positiveTextView.text = "회원가입 하기"
                            val negativeTextView = dialog.findViewById<TextView>(ViewIds.negative_text_view)
                            negativeTextView.text = "다음에 하기"
                            // This is looked up by the same id as positiveTextView, so the label
                            // and the click listener are on the same view.
                            val positiveButton = dialog.findViewById<TextView>(ViewIds.positive_text_view)
                            positiveButton.setOnClickListener {
                                context.startActivity(Intent(context, RegisterEmailActivity::class.java))
                                dialog.dismiss()
                            }
                            val negativeButton = dialog.findViewById<TextView>(ViewIds.negative_text_view)
                            negativeButton.setOnClickListener {
                                dialog.dismiss()
                            }
                            // The flag is saved only when the dialog is dismissed, so a dialog
                            // that is never closed will show again on the next successful
                            // empathize.
                            dialog.setOnDismissListener {
                                UserProperties.setAccountLossMessageShown(context, true)
                            }
                            // Because the dialog is not cancelable, back and outside taps do not
                            // close it; only the two buttons dismiss it and trigger the flag
                            // above.
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                        Toast.makeText(context, context.getString(R.string.empathize_story_success_message), Toast.LENGTH_SHORT).show()
                        presenter.reloadComments()
                    }
                }
            }
        }
    }

    private inner class EmpathizeErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * The server signals an error with errYn "y"; that case shows a toast and clears isAgreeing.
     * Otherwise yesNo "y" adds the empathy and any other value removes it, and both pass the
     * returned agreeNum.
     */
    private inner class CommentAgreeListener(private val commentId: String, private val yesNo: String) : AbstractCustomSuccessListener<AgreeCountResponse>() {
        override fun handleResponse(countResponse: AgreeCountResponse) {
            if (context != null) {
                (context as StoryDetailActivityKt).runOnUiThread {
                    val errYn = countResponse.errYn
                    if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                        Toast.makeText(context, countResponse.errMsg, Toast.LENGTH_SHORT).show()
                        isAgreeing = false
                    } else if (yesNo.equals("y", ignoreCase = true)) {
                        presenter.addEmpathy(commentId, countResponse.agreeNum)
                    } else {
                        presenter.removeEmpathy(commentId, countResponse.agreeNum)
                    }
                }
            }
        }
    }

    private inner class CommentAgreeErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
            isAgreeing = false
        }
    }

    /**
     * Unlike most listeners here, this one runs its body directly instead of through
     * runOnUiThread. A successful delete closes the activity.
     */
    private inner class DeleteStoryListener : AbstractCustomSuccessListener<LikeStatusResponse>() {
        override fun handleResponse(statusResponse: LikeStatusResponse) {
            if (context != null) {
                val errYn = statusResponse.errYn
                if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                    val errMsg = statusResponse.errMsg
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, context.getString(R.string.delete_story_success_message), Toast.LENGTH_SHORT).show()
                    (context as StoryDetailActivityKt).finish()
                }
            }
        }
    }

    private inner class DeleteStoryErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * Shows either the server's errMsg or a fixed success toast; report state is not kept
     * anywhere.
     */
    private inner class ReportStoryListener : AbstractCustomSuccessListener<ErrorResponseB>() {
        override fun handleResponse(statusResponse: ErrorResponseB) {
            if (context != null) {
                val errYn = statusResponse.errYn
                if (errYn != null && errYn.equals("y", ignoreCase = true)) {
                    val errMsg = statusResponse.errMsg
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, context.getString(R.string.report_story_success_message), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private inner class ReportStoryErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * Here a null or empty errors list counts as success, which shows the block notice and
     * finishes the activity; otherwise only the first error message is shown.
     */
    private inner class BlockedUserListener : AbstractCustomSuccessListener<VoidResponse>() {
        override fun handleResponse(response: VoidResponse) {
            if (context != null) {
                val errors = response.errors
                if (errors == null || errors.isEmpty()) {
                    Toast.makeText(context, "차단된 사용자는 (설정 > 차단목록)에서 확인 할 수 있습니다.", Toast.LENGTH_SHORT).show()
                    (context as StoryDetailActivityKt).finish()
                } else {
                    Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private inner class BlockedUserErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * Takes a nullable reply and shows nothing when it is null. It does not check context before
     * building its toasts.
     */
    private inner class AiDislikeListener : AbstractCustomSuccessListener<ResultResponse>() {
        override fun handleResponse(resultResponse: ResultResponse?) {
            if (resultResponse != null) {
                val errors = resultResponse.errors
                if (errors != null && errors.isNotEmpty()) {
                    Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                } else {
                    val msg = context?.getString(R.string.ai_dislike_cancel_message)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * A nested, not inner, class, so it holds no reference to the enclosing instance.
     */
    private class AiDislikeErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError) {
            super.onErrorResponse(error)
        }
    }

    /**
     * Ignores the log reply body entirely.
     */
    private inner class StoryLogListener : Response.Listener<String> {
        override fun onResponse(result: String?) {}
    }

    /**
     * Ignores log failures entirely; it does not delegate to ApiErrorListener the way the other
     * error listeners do.
     */
    private inner class StoryLogErrorListener : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {}
    }
}
