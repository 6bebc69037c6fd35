/*
 * Wraps the network calls of a user info screen for the userId given at construction. Each public
 * method builds one request with a pair of listener objects and adds it to the shared request
 * queue. Success listeners first look for a server error (a non-empty errors list or an errYn of
 * "y") and show its message as a toast. Otherwise they either finish the hosting Activity (block,
 * report) or hand the parsed response to the presenter (showUserInfo, showStatus). The failure
 * listeners of the two loading requests call presenter.hideLoading, and listeners that post with
 * runOnUiThread cast the model's context to Activity.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.model

import android.app.Activity
import android.content.Context
import android.widget.Toast

import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.ui.view.refactoring.maincontents.userinfo.presenter.UserInfoPresenter
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.ExcludeUserRequest
import synorio.mindcafe.volley.request.LegacyResponseRequest
import synorio.mindcafe.volley.request.UsersRequest as NewGetUserInfoRequest
import synorio.mindcafe.volley.request.ReportUserRequest
import synorio.mindcafe.volley.request.RoomListRequest
import synorio.mindcafe.volley.response.DiagnosisStatsResponse
import synorio.mindcafe.volley.response.ErrorResponse
import synorio.mindcafe.volley.response.ReportUserResponse
import synorio.mindcafe.volley.response.UserResponse2
import synorio.mindcafe.volley.response.VoidResponse
import synorio.mindcafe.volley.policy.CustomRetryPolicy

import com.android.volley.RequestQueue
import com.android.volley.VolleyError

/**
 * userId is nullable and is passed unchanged to the block, follow, status and user info requests;
 * reportUser takes its own userId parameter, which shadows this property inside that method.
 */
class UserInfoModel(context: Context, val presenter: UserInfoPresenter, private val userId: String?) {
    private val requestQueue: RequestQueue

    init {
        // Uses the shared queue from RequestQueueHolder rather than one per model, so requests from
        // every screen go through the same queue.
        requestQueue = RequestQueueHolder.getInstance(context).requestQueue
    }

    /**
     * Inner listeners read this through this@UserInfoModel; the follow, status and user info
     * listeners cast it to Activity, so the model expects an Activity context, while block and
     * report only finish it when it is one.
     */
    val context : Context

    init {
        this.context = context
    }
    
    fun blockUser() {
        // The reply goes to BlockResponseListener, which closes the screen only when the server
        // reports no errors.
        val request = ExcludeUserRequest(context, userId, BlockResponseListener(), BlockErrorListener(), null)
        requestQueue.add(request)
    }

    private inner class BlockResponseListener : AbstractCustomSuccessListener<VoidResponse>() {

        override fun handleResponse(response: VoidResponse) {
            val context = this@UserInfoModel.context
            val errors = response.errors
            // Only the first server error is shown, and returning here keeps the screen open.
            if (errors != null && errors.size>0) {
                Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                return
            }

            Toast.makeText(context, "차단된 사용자는 (설정 > 차단목록)에서 확인 할 수 있습니다.", Toast.LENGTH_SHORT).show()
            // Finishing takes the user off the blocked user's page; with a non-Activity context
            // only the toast appears.
            if (context is Activity) {
                context.finish()
            }
        }
    }

    private class BlockErrorListener : ApiErrorListener() {

        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    fun updateFollowing(following: String) {
        // For example, userId "42" and following "y" give the API url followed by
        // /v1/members/following?m_id=42&following_yn=y; a null userId is appended as the text
        // null.
        val url = AppConfig.getApiUrl() + "/v1/members/following" + "?m_id=" + userId + "&following_yn=" + following
        val request = LegacyResponseRequest(context, url, FollowResponseListener(), FollowErrorListener(), null)
        // Of the requests in this class, only this one is given CustomRetryPolicy explicitly.
        request.setRetryPolicy(CustomRetryPolicy())

        requestQueue.add(request)
    }

    inner class FollowResponseListener : AbstractCustomSuccessListener<ErrorResponse>() {

        override fun handleResponse(c: ErrorResponse?) {
            val context = this@UserInfoModel.context
            (context as Activity).runOnUiThread {
                // Only an errYn of "y" produces output, the server's errMsg; any other value or a
                // null response shows nothing.
                if (c != null && "y" == c.errYn) {
                    Toast.makeText(context, c.errMsg, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    inner class FollowErrorListener : ApiErrorListener() {

        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    fun loadMemberList() {
        val requestParams = RoomListRequest.RoomListParams()
        // Requests page 1 of 20 entries with room "10" for this member; the reply is parsed as
        // DiagnosisStatsResponse and reaches the view through presenter.showStatus.
        requestParams.wMemberId = userId
        requestParams.room = "10"
        requestParams.page = "1"
        requestParams.displayNum = "20"
        val request = RoomListRequest.create(context, requestParams, StatusResponseListener(), StatusErrorListener())
        requestQueue.add(request)
    }

    inner class StatusResponseListener : AbstractCustomSuccessListener<DiagnosisStatsResponse>() {
        override fun handleResponse(c: DiagnosisStatsResponse?) {
            val context = this@UserInfoModel.context
            (context as Activity).runOnUiThread {
                // A null response neither updates the view nor ends the loading.
                if (c != null) {
                    if ("y" == c.errYn) {
                        Toast.makeText(context, c.errMsg, Toast.LENGTH_SHORT).show()
                        presenter.hideLoading()
                    } else {
                        presenter.showStatus(c)
                    }
                }
            }
        }
    }

    inner class StatusErrorListener : ApiErrorListener() {

        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            // Runs after the base handling, so a failed status load still clears the loading
            // started by loadData.
            presenter.hideLoading()
        }
    }

    fun reportUser(userId: String, reportType: Int, message: String) {
        // The presenter always passes report type 1, and success closes the screen just as
        // blocking does.
        val request = ReportUserRequest(context, userId, reportType, message, ReportResponseListener(), ReportErrorListener(), null)

        requestQueue.add(request)
    }

    private inner class ReportResponseListener : AbstractCustomSuccessListener<ReportUserResponse>() {

        override fun handleResponse(response: ReportUserResponse) {
            val context = this@UserInfoModel.context
            val errors = response.errors
            if (errors != null && errors.size>0) {
                Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                return
            }

            Toast.makeText(context, "신고를 완료했습니다.", Toast.LENGTH_SHORT).show()
            if (context is Activity) {
                context.finish()
            }
        }
    }

    private class ReportErrorListener : ApiErrorListener() {

        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
        }
    }

    fun fetchUserInfo() {
        // UsersParams is sent with its defaults; the user is identified by the separate userId
        // argument.
        val request = NewGetUserInfoRequest.UsersParams()
        val tempVolleyRequest = NewGetUserInfoRequest.createUsersRequest(context, request, userId, UserInfoResponseListener(), UserInfoErrorListener())

        requestQueue.add(tempVolleyRequest)
    }

    inner class UserInfoResponseListener : AbstractCustomSuccessListener<UserResponse2>() {

        /**
         * A non-empty errors list shows a toast and ends the loading instead of calling
         * showUserInfo. A null response reaches neither.
         */
        override fun handleResponse(c: UserResponse2?) {
            val context = this@UserInfoModel.context
            (context as Activity).runOnUiThread {
                if (c != null) {
                    val errors = c.errors
                    if (errors != null && errors!!.size > 0) {
                        Toast.makeText(context, errors[0].message, Toast.LENGTH_SHORT).show()
                        presenter.hideLoading()
                    } else {
                        presenter.showUserInfo(c)
                    }
                }
            }
        }
    }

    inner class UserInfoErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            super.onErrorResponse(volleyError)
            // Together with StatusErrorListener, this means either failing request of loadData
            // ends the loading, while the other request may still complete and update the view.
            presenter.hideLoading()
        }
    }
}
