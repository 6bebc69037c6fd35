/*
 * Posts a comment undislike to the comment-undislike endpoint, naming ResultResponse as the type
 * the reply maps to.
 */
package synorio.mindcafe.volley.request

import android.content.Context
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.volley.response.ResultResponse
import com.android.volley.Response

class CommentUndislikeRequest(context: Context?,
                              private val commentId: String?,
                              resListener: Response.Listener<ResultResponse>?,
                              errListener: Response.ErrorListener?,
                              parent: ApiRequest<*>?)
    : PostRequest<ResultResponse>(context, AppConfig.getApiUrl() + "/api/comment-undislike", resListener, errListener, parent) {

    override fun getResponseClass()
            = ResultResponse::class.java

    /**
     * When commentId is null the map is empty and the POST carries no parameters at all.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        commentId?.let { params["comment_id"] = it }
        return params
    }
}
