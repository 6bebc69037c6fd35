/*
 * Loads the story editor's background images and a single story through a shared Volley request
 * queue and hands the results to the presenter. Every success listener switches to the activity's
 * UI thread, checks the response's own error list, and either shows a toast or forwards the data.
 * A failed image load, whether a network error or an error list, opens a retry dialog whose retry
 * button queues the same request again, so loading repeats until it succeeds or the user exits.
 * The story fetch shows only a toast on reported errors and has no retry path.
 */
package synorio.mindcafe.ui.view.story.model

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import synorio.mindcafe.R
import synorio.mindcafe.ui.view.story.presenter.BackgroundPresenter
import synorio.mindcafe.ui.view.refactoring.maincontents.story.view.StoryEditActivityKt
import synorio.mindcafe.volley.AbstractCustomSuccessListener
import synorio.mindcafe.volley.ApiErrorListener
import synorio.mindcafe.volley.policy.CustomRetryPolicy
import synorio.mindcafe.volley.queue.RequestQueueHolder
import synorio.mindcafe.volley.request.SelectedBackgroundImagesRequest
import synorio.mindcafe.volley.request.StoryListRequest
import synorio.mindcafe.volley.response.BackgroundImagesResponse
import synorio.mindcafe.volley.response.StoryFeedResponse
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.VolleyError

/**
 * The context must be a StoryEditActivityKt, because the dialog, finish and runOnUiThread calls
 * cast it and would throw ClassCastException otherwise.
 */
class BackgroundImageLoader(val context: Context, val presenter: BackgroundPresenter, storyId: String?) {
    /**
     * Nullable, and every add goes through a safe call, so if the holder returns no queue,
     * requests are dropped without any error.
     */
    private val requestQueue: RequestQueue?

    init {
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue()
    }

    fun loadBackgroundImages() {
        val params = SelectedBackgroundImagesRequest.Params()
        // Asks for up to 100 images in one request, and failures go to DialogErrorListener, which
        // opens the retry dialog.
        params.setCount(100)
        val request = SelectedBackgroundImagesRequest.create(context, params, BackgroundListListener(), DialogErrorListener())
        request.setRetryPolicy(CustomRetryPolicy())
        requestQueue?.add(request)
    }

    fun fetchStory(storyId: String) {
        val query = StoryListRequest.StoryQuery()
        // Errors go to PlainErrorListener, which adds nothing to ApiErrorListener, so a failed
        // story fetch never shows the retry dialog.
        val request = StoryListRequest.newStoryRequest(context, query, storyId, StoryEditSuccessListener(), PlainErrorListener())
        request.setRetryPolicy(DefaultRetryPolicy())
        requestQueue?.add(request)
    }

    // Offers to retry loading the background images or to leave the editor.
    fun showRetryDialog() {
        // Skips the dialog while the activity is closing, since a dialog cannot be attached to a
        // window that is going away.
        if (!(context as StoryEditActivityKt).isFinishing) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage("배경이미지를 가져오는데 실패하였습니다. 다시 가져오시겠습니까?")
            val dialog: AlertDialog

            builder.setPositiveButton("재시도", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    // Uses the same listeners again, so another failure reopens this dialog.
                    loadBackgroundImages()
                    di.dismiss()
                }
            })

            builder.setNegativeButton(context.getString(R.string.exit), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    (context as StoryEditActivityKt).finish()
                }
            })


            dialog = builder.create()
            dialog.show()
            // The button only exists after show() creates the dialog, so the colour has to be set
            // after that call.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#65c8ca"))
        }
    }

    private inner class DialogErrorListener : ApiErrorListener() {
        override fun onErrorResponse(volleyError: VolleyError) {
            // Runs the base error handling before the retry dialog.
            super.onErrorResponse(volleyError)
            showRetryDialog()
        }
    }

    private inner class BackgroundListListener: AbstractCustomSuccessListener<BackgroundImagesResponse>() {
        override fun handleResponse(response: BackgroundImagesResponse) {
            (context as StoryEditActivityKt).runOnUiThread(object : Runnable {
                override fun run() {
                    // With one error, its message is toasted and the dialog opens; with no errors
                    // and an empty image list, nothing happens at all.
                    if (response.errors != null && response.errors.size > 0) {
                        Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
                        showRetryDialog()
                    } else {
                        if ( !response.selectedBackgroundImages.isNullOrEmpty() ) {
                            presenter.selectBackgroundImages(selectedBackgroundImages = response.selectedBackgroundImages)
                        }
                    }
                }
            })
        }

    }

    private inner class StoryEditSuccessListener : AbstractCustomSuccessListener<StoryFeedResponse>() {
        override fun handleResponse(response: StoryFeedResponse) {
            (context as StoryEditActivityKt).runOnUiThread(object : Runnable {
                override fun run() {
                    // Only the first message is shown, and the presenter is not called, so a
                    // failed story leaves the view unchanged.
                    if (response.errors != null && response.errors.isNotEmpty()) {
                        Toast.makeText(context, response.errors[0].message, Toast.LENGTH_SHORT).show()
                        return
                    }
                    presenter.showResponse(response = response)
                }
            })
        }
    }

    private inner class PlainErrorListener : ApiErrorListener()
}
