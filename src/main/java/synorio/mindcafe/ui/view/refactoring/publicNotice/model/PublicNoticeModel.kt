/*
 * Loads pages of public notices through a Volley request queue and hands each result to the
 * presenter. fetch builds a request from three paging cursors and cancels one still in flight. The
 * response listener runs on the activity's UI thread, where it stores the page in notices,
 * advances the cursors and calls presenter.updateViews. Error responses and failed requests clear
 * isLoading and call presenter.stopLoading, leaving the list and cursors as they were.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.model

import android.content.Context
import android.widget.Toast

import synorio.mindcafe.ui.view.refactoring.publicNotice.PublicNoticeActivityKt
import synorio.mindcafe.ui.view.refactoring.publicNotice.presenter.PublicNoticePresenter
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.counseling.Memo
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.PublicNoticesRequest
import synorio.mindcafe.volley.response.PublicNoticesResponse

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError

import java.util.ArrayList

class PublicNoticeModel(val context: Context, val presenter: PublicNoticePresenter) {
    var notices: MutableList<Memo> = ArrayList()
    private val requestQueue: RequestQueue = RequestQueueHolder.getInstance(context).requestQueue
    /**
     * This holds the most recent request so a later fetch can cancel it.
     */
    private var request: Request<PublicNoticesResponse>? = null
    var isLoading: Boolean = false

    /**
     * Cursors from the last successful response are sent as page, lastSyncUpdateTime and
     * refreshTime; when all three are null, the first page is requested.
     */
    var pageToken: String? = null

    var pageId: Long? = null

    var pageTimestamp: Long? = null

    fun fetch(newLoad: Boolean) {
        // A newer fetch cancels a pending request, so the older page is not delivered after the
        // new one.
        if (request != null && isLoading) {
            request?.cancel()
        }
        isLoading = true

        if (newLoad) {
            // A new load restarts paging from the first page.
            pageToken = null
            pageId = null
            pageTimestamp = null
        }

        val params = PublicNoticesRequest.PublicNoticesParams()
        params.appId = 1
        params.page = pageToken
        params.lastSyncUpdateTime = pageId
        params.refreshTime = pageTimestamp

        request = PublicNoticesRequest.createPublicNoticesRequest(context,
                params, ResponseListener(), ErrorListener())
        requestQueue.add(request)
    }

    internal inner class ResponseListener : AbstractCustomSuccessListener<PublicNoticesResponse>() {

        override fun handleResponse(response: PublicNoticesResponse?) {
            (context as PublicNoticeActivityKt).runOnUiThread {
                if (response != null) {
                    val errorDetails = response.errors
                    // Only the first error message is shown. The cursors and the list stay
                    // unchanged; only the loading indicators are cleared.
                    if (errorDetails != null && !errorDetails.isEmpty()) {
                        Toast.makeText(context,
                                errorDetails[0].message, Toast.LENGTH_SHORT).show()
                        isLoading = false
                        presenter.stopLoading()
                        return@runOnUiThread
                    } else {
                        val publicNotices = response.publicNotices
                        if (publicNotices != null) {
                            // This replaces the list rather than appending to it, so notices holds
                            // only the latest page and the adapter does the accumulating.
                            notices = publicNotices
                        } else {
                            notices = ArrayList()
                        }

                        // Each cursor moves only when the server sends a value; a missing value
                        // keeps the previous one.
                        response.nextPage?.also {
                            pageToken = it
                        }

                        response.nextLsut?.also {
                            pageId = it
                        }

                        response.nextRt?.also {
                            pageTimestamp = it
                        }
                        presenter.updateViews()
                    }
                }
                isLoading = false
            }
        }
    }

    internal inner class ErrorListener : ApiErrorListener() {
        override fun onErrorResponse(error: VolleyError?) {
            super.onErrorResponse(error)
            // Failed requests must also clear isLoading, or isModelLoading() would stay true. The
            // loading indicators are cleared too.
            isLoading = false
            presenter.stopLoading()
        }
    }
}
