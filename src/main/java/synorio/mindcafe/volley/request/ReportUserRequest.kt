/*
 * Posts a user report carrying the target user id, a numeric flag and free text to the report-user
 * endpoint, with ReportUserResponse as the reply type.
 */
package synorio.mindcafe.volley.request

import android.content.Context
import synorio.mindcafe.util2.AppConfig
import synorio.mindcafe.volley.response.ReportUserResponse
import com.android.volley.Response

class ReportUserRequest(context: Context?,
                        private val targetUserId: String?,
                        private val flag: Int?,
                        private val text: String?,
                        resListener: Response.Listener<ReportUserResponse>?,
                        errListener: Response.ErrorListener?,
                        parent: ApiRequest<*>?)
    : PostRequest<ReportUserResponse>(context, AppConfig.getApiUrl() + "/api/report-user", resListener, errListener, parent) {

    override fun getResponseClass()
            = ReportUserResponse::class.java

    /**
     * Null fields are omitted; flag is sent as its decimal string, so 3 becomes "3".
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        targetUserId?.let { params["target_user_id"] = it }
        flag?.let { params["flag"] = it.toString() }
        text?.let { params["text"] = it }
        return params
    }
}
