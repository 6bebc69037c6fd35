/*
 * Applies a comment-edit result to the activity. It shows either the server error or a success
 * toast, and on success sets result code 20 and finishes. setData stores the response and returns
 * this, so the call can be chained when posting. The loading overlay is hidden in every case,
 * including a null response.
 */
package synorio.mindcafe.ui.view;

import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.response.SubmitStatusResponse;

class ResultRunnable implements Runnable {

    final CommentModifyActivity activity;

    SubmitStatusResponse response;

    ResultRunnable(CommentModifyActivity activity) {
        this.activity = activity;
    }

    final Runnable setData(SubmitStatusResponse response) {
        this.response = response;
        return this;
    }

    @Override
    public void run() {
        if (response != null) {
            if (response.errYn.equalsIgnoreCase("y")) {
                Toast.makeText(activity, response.errMsg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.edit_comment_success_message, Toast.LENGTH_SHORT).show();
                activity.setResult(20);
                activity.finish();
            }
        }
        activity.loadingBarLayout.setVisibility(View.GONE);
    }
}
