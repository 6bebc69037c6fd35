/*
 * Sends the network requests for one story's comment screen and turns their replies into
 * repository state and presenter calls. Each send method builds a Volley request tied to storyId,
 * adds it to the shared queue and pairs it with an inner listener. Most success listeners cast the
 * context to CommentActivityKt and move onto its UI thread before they store fields, show toasts
 * or call the presenter. Comment pages advance through storyCursor and cursorTimestamp:
 * refreshComments sends them, and its reply moves them on. reloadFirstPage clears them and, once
 * its reply arrives, chains a refreshComments call. The loading and agreeing flags are shared by
 * the senders and the listeners that clear them.
 */
package synorio.mindcafe.ui.view.story.comment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.util2.UserProperties
import synorio.mindcafe.ui.view.RegisterEmailActivity
import synorio.mindcafe.ui.view.refactoring.comment.view.CommentActivityKt
import synorio.mindcafe.ui.view.comment.presenter.CommentPresenter
import synorio.mindcafe.util.TitleDialog
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.CommentAgreeRequest
import synorio.mindcafe.volley.request.CommentUndislikeRequest
import synorio.mindcafe.volley.request.EducationListRequest
import synorio.mindcafe.volley.request.RoomCommentRequest
import synorio.mindcafe.volley.request.StoryCommentListRequest
import synorio.mindcafe.volley.request.StoryCommentShareRequest
import synorio.mindcafe.volley.request.StoryListRequest
import synorio.mindcafe.volley.response.AgreeCountResponse
import synorio.mindcafe.volley.response.EducationListResponse
import synorio.mindcafe.volley.response.NoDataResponseA
import synorio.mindcafe.volley.response.ResultResponse
import synorio.mindcafe.volley.response.StoryCommentFeedResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import synorio.mindcafe.volley.response.VoteStatusResponse
import synorio.mindcafe.volley.counseling.ArticleContent
import synorio.mindcafe.volley.counseling.CounselorComment
import synorio.mindcafe.volley.counseling.CounselorProfile
import synorio.mindcafe.volley.counseling.EmptyStub
import synorio.mindcafe.volley.counseling.UserProfile
import synorio.mindcafe.volley.policy.CustomRetryPolicy

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.google.gson.Gson

/**
 * Holds the last fetched comment lists and lookup maps for storyId. The presenter reads these
 * fields after the listeners call it.
 */
class StoryCommentRepository(private val context: Context, private val presenter: CommentPresenter, private val storyId: String) {

    /**
     * Shared queue from RequestQueueHolder; every send method adds its request here.
     */
    private var requestQueue: RequestQueue = RequestQueueHolder.getInstance(context).requestQueue
    /**
     * One policy instance is reused by the page, reload, story and reply requests. Agree and
     * undislike requests each get a new CustomRetryPolicy.
     */
    private var retryPolicy: CustomRetryPolicy = CustomRetryPolicy()

    /**
     * Paging cursor sent as page and range type. Null on both means the list starts from the
     * beginning; only page-load replies (refreshContext 0) move it on.
     */
    var storyCursor: String? = null
    var cursorTimestamp: Long? = null
    /**
     * The lists and maps below are replaced whole by StoryListListener when the reply's field is
     * non-null; a null field keeps the previous value.
     */
    var storyComments: List<CounselorComment>
    var counselorComments: List<ArticleContent>
    var userIdMap: Map<String, UserProfile> = HashMap()
    var commentEmpathyMap: Map<String, EmptyStub> = HashMap()
    var counselorIdMap: Map<String, CounselorProfile> = HashMap()
    /**
     * Last page request, kept so a new refreshComments call can cancel it while loading is still
     * true.
     */
    private var refreshRequest: Request<StoryCommentFeedResponse>? = null
    /**
     * True from refreshComments until its reply or error is handled; read with !! in
     * refreshComments.
     */
    var loading: Boolean? = false
    /**
     * Set only from the story reply's registerer map, in CommentSuccessListener.
     */
    var registeredUser: UserProfile? = null
        private set
    var selectedUser: UserProfile? = null
    /**
     * Cleared to false by both agree failure paths; a successful agree leaves it as it was.
     */
    var agreeing: Boolean? = false

    init {
        storyComments = ArrayList()
        counselorComments = ArrayList()
    }

    /**
     * The success listener's Runnable does nothing, so a share gives no UI feedback; no retry
     * policy is set here.
     */
    internal fun sendShareRequest(storyCommentId: String?) {
        val request = StoryCommentShareRequest(context, storyCommentId, PostListener(), PostErrorListener(), null)
        requestQueue.add(request)
    }

    fun refreshComments() {
        //the reload version if first loading is ongoing.
        if (refreshRequest != null && loading!!) {
            // A cancelled Volley request does not deliver to its listener, so the older page's
            // cursor update and loading reset are dropped in favour of the new request.
            refreshRequest!!.cancel()
        }
        loading = true
        val param = StoryCommentListRequest.StoryCommentListQuery()
        // Page query: no count, not detailed, cursor from the previous page reply. Right after
        // reloadFirstPage both cursor values are null, so the first page is fetched.
        param.setIncludeCount(false)
        param.setDetailed(false)
        param.setPage(storyCursor)
        param.setRangeType(cursorTimestamp)
        param.setStoryIds(arrayOf(storyId))
        // Context 0 marks a page load, which moves the cursor on and clears loading.
        val request = StoryCommentListRequest.newStoryCommentListRequest(context, param, StoryListListener(0), StoryErrorListener())
        request.setRetryPolicy(retryPolicy!!)
        requestQueue.add(request)
        refreshRequest = request
    }

    /**
     * refreshContext 0 is a page load from refreshComments; 1 is a first-page reload from
     * reloadFirstPage. Trace for a reload: the reply with 1 stores the lists, calls
     * refreshComments (cursors are null after reloadFirstPage), then presenter.refreshComments(1);
     * the later reply with 0 sets the cursors and clears loading.
     */
    private inner class StoryListListener(val refreshContext: Int) : AbstractCustomSuccessListener<StoryCommentFeedResponse>() {

        override fun handleResponse(response: StoryCommentFeedResponse) {
            if (context == null)
                return

            (context as CommentActivityKt).runOnUiThread(object : Runnable {

                override fun run() {
                    // With errors, only the first message is shown and nothing is stored, but a
                    // page load still clears loading below.
                    if (response.errors != null && !response.errors.isEmpty()) {
                        Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
                    } else {
                        // Logs the whole reply as JSON under the tag "####".
                        Log.i("####",  "run: " + Gson().toJson(response))
                        val storyComments = response.storyCommentList
                        if (storyComments != null) {
                            this@StoryCommentRepository.storyComments = storyComments
                        }
                        val counselorComments = response.counselorCommentInfoList
                        if (counselorComments != null) {
                            this@StoryCommentRepository.counselorComments = counselorComments
                        }
                        val userIdMap = response.userIdMap
                        if (userIdMap != null) {
                            this@StoryCommentRepository.userIdMap = userIdMap
                        }
                        val counselorIdMap = response.counselorIdMap
                        if (counselorIdMap != null) {
                            this@StoryCommentRepository.counselorIdMap = counselorIdMap
                            // Only the first counselor's details are requested
                            for(cid: String in this@StoryCommentRepository.counselorIdMap.keys){
                                sendDetailRequest(cid)
                                break
                            }
                        }
                        val commentEmpathyMap = response.commentIdEmpathyMap
                        if (commentEmpathyMap != null) {
                            this@StoryCommentRepository.commentEmpathyMap = commentEmpathyMap
                        }
                        // The chained page request is queued before the presenter is told about
                        // the reload, and it does not wait for the presenter.
                        if (refreshContext == 1) {
                            refreshComments()
                        }
                        if (refreshContext == 0) {
                            // Whatever nextP and nextRt hold becomes the next request's cursor,
                            // null included, so a null pair makes the following page start over.
                            storyCursor = response.nextP
                            cursorTimestamp = response.nextRt
                        }
                        presenter.refreshComments(refreshContext)
                    }
                    // Runs for error payloads too, but only for page loads; a reload never touches
                    // loading.
                    if (refreshContext == 0) {
                        loading = false
                    }
                }

                // Returns the same Runnable unchanged; run reads the response captured from
                // handleResponse's parameter.
                internal fun withResponse(response: StoryCommentFeedResponse): Runnable {
                    return this
                }

            }.withResponse(response))
        }
    }

    private inner class StoryErrorListener : ApiErrorListener() {
        /**
         * Network or parse failure: base handling first, then loading is cleared so the next
         * refreshComments does not cancel anything.
         */
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            loading = false
        }
    }

    /**
     * Asks for the first page with the count included and no cursor fields. It neither cancels
     * refreshRequest nor sets loading; both happen in the refreshComments call its reply chains.
     */
    fun reloadFirstPage() {
        storyCursor = null
        cursorTimestamp = null
        val param = StoryCommentListRequest.StoryCommentListQuery()
        param.setIncludeCount(true)
        param.setStoryIds(arrayOf(storyId))
        val request = StoryCommentListRequest.newStoryCommentListRequest(context, param, StoryListListener(1), StoryErrorListener())
        request.setRetryPolicy(retryPolicy!!)
        requestQueue.add(request)
    }

    /**
     * Fetches the story itself. The empty StoryQuery carries no filters and the id is passed
     * separately; the reply feeds registeredUser and presenter.handleResponse.
     */
    fun sendStoryRequest() {
        val param = StoryListRequest.StoryQuery()

        val request = StoryListRequest.newStoryRequest(context, param, storyId, CommentSuccessListener(), CommentErrorListener())
        request.setRetryPolicy(retryPolicy!!)
        requestQueue.add(request)
    }

    /**
     * Posts a reply with contents, optionally under additionalStoryCommentId, passing the fixed
     * "y" and "10" arguments as they stand. Success goes to EmpathizeListener.
     */
    internal fun sendReplyRequest(contents: String, additionalStoryCommentId: String?) {
        val request = RoomCommentRequest(context, "y", "10", storyId, additionalStoryCommentId, contents, EmpathizeListener(), EmpathizeErrorListener(), null)
        request.setRetryPolicy(retryPolicy!!)
        requestQueue.add(request)
    }

    private inner class PostListener : AbstractCustomSuccessListener<NoDataResponseA>() {
        override fun handleResponse(response: NoDataResponseA) {
            if (context == null)
                return
            (context as CommentActivityKt).runOnUiThread(object : Runnable {
                override fun run() {
                }
                internal fun withResponse(p: NoDataResponseA): Runnable {
                    return this
                }
            }.withResponse(response))
        }
    }

    private class PostErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    /**
     * yn decides the follow-up: "y" in any case (e.g. "Y") calls updateCommentStatus, any other
     * value (e.g. "n") calls removeComment, both with the server's agreeNum.
     */
    internal fun sendAgreeRequest(commentId: String, yn: String) {
        val request = CommentAgreeRequest(context, "10", commentId, yn, AgreeListener(commentId, yn), AgreeErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue.add(request)
    }

    private inner class AgreeListener(internal val commentId: String, internal val yn: String) : AbstractCustomSuccessListener<AgreeCountResponse>() {
        override fun handleResponse(response: AgreeCountResponse) {
            if (context == null)
                return
            (context as CommentActivityKt).runOnUiThread(object : Runnable {
                override fun run() {

                    // errYn of "y" in any case means the server refused: its errMsg is shown and
                    // agreeing is cleared.
                    if (response.errYn != null && response.errYn.equals("y", ignoreCase = true)) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show()
                        agreeing = false
                    } else {
                        if(yn.equals("y", ignoreCase = true)) {
                            presenter.updateCommentStatus(commentId, response.agreeNum)
                        }else{
                            presenter.removeComment(commentId, response.agreeNum)
                        }
                    }
                }

                internal fun withResponse(response: AgreeCountResponse): Runnable {
                    return this
                }
            }.withResponse(response))

        }
    }

    private inner class AgreeErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            agreeing = false
        }
    }


    /**
     * The success listener for this request shows its toast straight from handleResponse, without
     * moving to the UI thread.
     */
    internal fun sendUndislikeRequest(additionalStoryCommentId: String?) {
        val request = CommentUndislikeRequest(context, additionalStoryCommentId, DislikeCancelListener(), DislikeCancelErrorListener(), null)
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue.add(request)
    }


    internal inner class EmpathizeListener : AbstractCustomSuccessListener<VoteStatusResponse>() {
        override fun handleResponse(response: VoteStatusResponse) {
            if (context == null)
                return
            (context as CommentActivityKt).runOnUiThread(object : Runnable {
                override fun run() {
                    // A server-side refusal only shows errMsg; the comments are not reset.
                    if (response.errYn != null && response.errYn.equals("y", ignoreCase = true)) {
                        Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        // Device-only accounts are asked once to register so their data is not lost
                        if (UserProperties.getAuthMethod(context) == "device"
                            && !UserProperties.isAccountLossMessageShown(context)) {

                            val dialog = TitleDialog(context)

                            dialog.showTitle("회원가입하고 내 사용 정보를 지키세요.")
                            val view = dialog.findViewById(ViewIds.message_text_view) as TextView
                            view.text = "마카님은 회원가입을 하지 않은 상태입니다. 앱을 새로 설치할 경우 로그인이 불가하며, 작성하신 사연, 댓글, 마인드포스팅 등의 사용 정보가 유실될 수 있습니다."
                            val _actionButton = dialog.findViewById(ViewIds.positive_text_view) as TextView
                            _actionButton.text = "회원가입 하기"
                            val _actionButton2 = dialog.findViewById(ViewIds.negative_text_view) as TextView
                            _actionButton2.text = "다음에 하기"
                            (dialog.findViewById(ViewIds.positive_text_view) as TextView).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    context.startActivity(Intent(context, RegisterEmailActivity::class.java))
                                    dialog.dismiss()
                                }
                            })

                            (dialog.findViewById(ViewIds.negative_text_view) as TextView).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    dialog.dismiss()
                                }
                            })
                            // Both buttons dismiss, so either choice sets the flag; cancelable is
                            // false, so the Back key cannot close the dialog.
                            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener{
                                override fun onDismiss(dialogInterface: DialogInterface?) {
                                    UserProperties.setAccountLossMessageShown(context, true)
                                }
                            })
                            dialog.setCancelable(false)
                            dialog.show()
                        }
                        // Runs whether or not the dialog was shown. The comments are reset first
                        // and then the input is focused.
                        Toast.makeText(context, R.string.empathize_story_success_message, Toast.LENGTH_SHORT).show()
                        presenter.resetComments()
                        presenter.focusInput()
                    }
                }

                internal fun withResponse(response: VoteStatusResponse): Runnable {
                    return this
                }
            }.withResponse(response))
        }
    }

    internal inner class EmpathizeErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    /**
     * Looks up education for one counselor uid. No retry policy is set, so the request keeps its
     * own default.
     */
    private fun sendDetailRequest(counselorId: String?) {
        val param: EducationListRequest.EducationListParams
        param = EducationListRequest.EducationListParams()
        param.setUids(counselorId)
        val educationListListener = EducationListener()
        val request = EducationListRequest.create(context, param, educationListListener, EducationErrorListener())

        requestQueue.add(request)
    }

    private inner class EducationListener : AbstractCustomSuccessListener<EducationListResponse>() {
        override fun handleResponse(response: EducationListResponse) {
            if (context == null)
                return
            (context as CommentActivityKt).runOnUiThread(object : Runnable {
                override fun run() {
                    // A non-empty error list shows its first message and stops, so no education is
                    // shown.
                    if (response.errors != null) {
                        if (!response.errors.isEmpty()) {
                            Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    if (response.educationList != null) {
                        if (response.educationList.isNotEmpty()) {
                            // At most the first two education entries are shown
                            val list = ArrayList<EducationListResponse.Education>()
                            // Trace with three entries: the first is added and counter goes to 1,
                            // the second is added and the loop breaks, so the presenter gets two;
                            // a single entry gives a list of one.
                            var counter = 0
                            for (education in response.educationList) {
                                list.add(education)
                                if (counter == 1) {
                                    break
                                }
                                counter++
                            }
                            presenter.showEducation(list)
                        }
                    }
                }

                internal fun withResponse(response: EducationListResponse): Runnable {
                    return this
                }
            }.withResponse(response))
        }
    }
    private inner class CommentSuccessListener : AbstractCustomSuccessListener<StoryFeedResponse>() {

        override fun handleResponse(response: StoryFeedResponse) {
            if(context == null)
                return
            (context as CommentActivityKt).runOnUiThread(object : Runnable {

                override fun run() {
                    if(response.errors != null && !response.errors.isEmpty()){
                        Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
                    }else{
                        Log.i("####",  "response: " + Gson().toJson(response))
                        presenter.handleResponse(response)
                    }
                }

                internal fun withResponse(response: StoryFeedResponse): Runnable {
                    // Runs on the callback thread before the Runnable is posted, so registeredUser
                    // is set before presenter.handleResponse runs. With a null or empty map the
                    // previous value stays.
                    val registererIdMap = response.registererIdMap
                    if (registererIdMap != null && !registererIdMap.isEmpty()) {
                        registeredUser = registererIdMap[response.story.registererId]!!
                    }
                    return this
                }

            }.withResponse(response))

        }
    }

    private class EducationErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    private inner class CommentErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }


    private inner class DislikeCancelListener : AbstractCustomSuccessListener<ResultResponse>() {
        /**
         * A null response is ignored without a toast.
         */
        override fun handleResponse(response: ResultResponse?) {
            if(response == null) return
            if (response.errors != null && !response.errors.isEmpty()) {
                Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
            } else {
                var message : String? = null
                // The success message comes from resources; the toast shows it directly on the
                // callback thread.
                if (context != null) {
                    message = context.getString(R.string.ai_dislike_cancel_message)
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private class DislikeCancelErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }
}
