/*
 * Reuses PopupDialog's layout with fixed unexclude texts and no sub-message, and sends a request
 * when the user confirms. onClick lets the parent record the result and dismiss, then sends
 * UnexcludeUserRequest for userId on the shared queue only if the right button was pressed. The
 * answer is handled on the UI thread of the activity given to the constructor.
 */
package synorio.mindcafe.ui.view.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.ExcludedUserListActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.UnexcludeUserRequest;
import synorio.mindcafe.volley.response.NoDataResponseC;

/**
 * Asks once more before un-excluding a user. The right button sends the request; when it
 * succeeds, an ExcludedUserListActivity that opened the dialog reloads its list.
 */
public class ReconfirmDialog extends PopupDialog {

    private final Activity activity;
    private final String userId;

    public ReconfirmDialog(Activity activity, int type, String userId) {
        // The null sub-message hides that line in PopupDialog.onCreate.
        super(activity, type, activity.getString(R.string.unexclude_title),
                activity.getString(R.string.unexclude_confirm_message),
                activity.getString(R.string.cancel), activity.getString(R.string.confirm), null);
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Read after super.onClick, which has already set the result and dismissed the dialog.
        if (getResult() == BUTTON_POSITIVE) {
            UnexcludeUserRequest request = new UnexcludeUserRequest(activity, userId,
                    new UnexcludeListener(), new ApiErrorListener() { }, null);
            RequestQueueHolder.getInstance(activity).getRequestQueue().add(request);
        }
    }

    private class UnexcludeListener extends AbstractCustomSuccessListener<NoDataResponseC> {
        @Override
        protected void handleResponse(NoDataResponseC response) {
            // Run through runOnUiThread so the toast and the list reload touch views on the main
            // thread.
            activity.runOnUiThread(() -> {
                // Only the first server error is shown; an activity other than
                // ExcludedUserListActivity gets no reload.
                if (response.errors != null && !response.errors.isEmpty()) {
                    Toast.makeText(activity, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else if (activity instanceof ExcludedUserListActivity) {
                    ((ExcludedUserListActivity) activity).refresh();
                }
            });
        }
    }
}
