/*
 * Posts a dislike for a comment, with optional feedback, to the API's comment-dislike endpoint as
 * form parameters. getResponseClass names ResultResponse as the type the reply maps to.
 */
package synorio.mindcafe.volley.request

import android.content.Context
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.volley.response.ResultResponse
import com.android.volley.Response

class CommentDislikeRequest(context: Context?,
                            private val commentId: String?,
                            private val feedback: String?,
                            resListener: Response.Listener<ResultResponse>?,
                            errListener: Response.ErrorListener?,
                            parent: ApiRequest<*>?)
    : PostRequest<ResultResponse>(context, AppConfig.getApiUrl() + "/api/comment-dislike", resListener, errListener, parent) {

    override fun getResponseClass()
            = ResultResponse::class.java

    /**
     * Null arguments are left out rather than sent, so a null feedback yields only comment_id.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        commentId?.let { params["comment_id"] = it }
        feedback?.let { params["feedback"] = it }
        return params
    }
}
