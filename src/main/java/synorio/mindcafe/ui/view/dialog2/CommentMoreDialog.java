/*
 * A menu for one comment with modify, view story, delete, report, block and cancel rows, some of
 * which applyMode hides. Callers set storyId, commentId and userId before showing it, and read
 * isModifyRequested or isDeleted after it closes. Delete, report and block each open a
 * confirmation AlertDialog whose positive button sends a Volley request. On success the listener
 * shows a toast and dismisses the confirmation and this menu; a server error shows a message and,
 * for block only, also closes this menu. Request failures go to the shared error listener and
 * nothing else here changes.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.DeleteStoryCommentRequest;
import synorio.mindcafe.volley.request.ExcludeUserRequest;
import synorio.mindcafe.volley.request.StoryCommentReportRequest;
import synorio.mindcafe.volley.response.PlaceholderResponse;
import synorio.mindcafe.volley.response.ProfileStatusResponse;
import synorio.mindcafe.volley.response.ServerErrorDetail;
import synorio.mindcafe.volley.response.VoidResponse;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.List;

public class CommentMoreDialog extends Dialog {
    private String storyId;
    private String commentId;
    private String userId;

    /**
     * Set by the modify row just before dismissal. Nothing in this class edits the comment itself.
     */
    private boolean modifyRequested = false;
    /**
     * Set after a successful delete or block so the caller knows to reload.
     */
    private boolean deleted = false;

    /**
     * The modes are boxed Integers, and applyMode compares them with equals. A caller's Integer of
     * the same value therefore matches even outside the small-integer cache.
     */
    public static final Integer MODE_DEFAULT = 0;
    public static final Integer MODE_NO_STORY = 1;
    public static final Integer MODE_NO_DELETE = 2;
    public static final Integer MODE_NO_MODIFY = 3;
    public static final Integer MODE_MINIMAL = 4;

    private RequestQueue requestQueue;
    private Context context;
    private RelativeLayout modifyLayout;
    private RelativeLayout showStoryLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout declareLayout;
    private RelativeLayout excludeLayout;
    private RelativeLayout cancelLayout;
    /**
     * Holds whichever confirmation was opened last, and the success listeners dismiss it. Calling
     * reportComment or deleteComment directly, before any confirmation was shown, leaves it null
     * at that point.
     */
    private AlertDialog confirmDialog;

    public CommentMoreDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_more);

        // The dialog is made full width and content height, with a transparent background so the
        // layout's own shape shows. This is skipped if there is no window.
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        this.context = context;
        requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();

        modifyLayout = findViewById(R.id.modify_layout);
        showStoryLayout = findViewById(R.id.show_story_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        declareLayout = findViewById(R.id.declare_layout);
        excludeLayout = findViewById(R.id.exclude_layout);
        cancelLayout = findViewById(R.id.cancel_layout);

        modifyLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss so that a dismiss listener already sees it.
                setModifyRequested(true);
                dismiss();
            }
        });

        showStoryLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), StoryDetailActivityKt.class);
                intent.putExtra("storyId", getStoryId());

                // From an Activity the story opens with request code 2, so that activity receives
                // the result. Any other context starts it without a result.
                if (CommentMoreDialog.this.context instanceof Activity) {
                    ((Activity) CommentMoreDialog.this.context).startActivityForResult(intent, 2);
                } else {
                    getContext().startActivity(intent);
                }

                dismiss();
            }
        });

        deleteLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getContext().getString(R.string.delete_confirm_message));
                builder.setPositiveButton(getContext().getString(R.string.delete), (dialog, which) -> deleteComment());
                // Cancel in the confirmation closes this menu as well, not just the confirmation;
                // the report and block confirmations do the same.
                builder.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> dismiss());
                confirmDialog = builder.create();
                confirmDialog.show();
            }
        });

        declareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getContext().getString(R.string.declare_confirm_message));
                builder.setPositiveButton(getContext().getString(R.string.declare), (dialog, which) -> reportComment());
                builder.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> dismiss());
                confirmDialog = builder.create();
                confirmDialog.show();
            }
        });

        excludeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getContext().getString(R.string.exclude_confirm_message));
                builder.setPositiveButton(getContext().getString(R.string.exclude), (dialog, which) -> blockUser());
                builder.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> dismiss());
                confirmDialog = builder.create();
                confirmDialog.show();
            }
        });

        cancelLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Blocks the comment's author by userId. The outcome arrives in BlockSuccessListener or
     * BlockErrorListener.
     */
    private void blockUser() {
        ExcludeUserRequest request = new ExcludeUserRequest(getContext(), getUserId(), new BlockSuccessListener(), new BlockErrorListener(), null);
        requestQueue.add(request);
    }

    public void reportComment() {
        // Reports by commentId. The response is read as a ProfileStatusResponse and checked
        // through errYn, not through an errors list.
        StoryCommentReportRequest request = new StoryCommentReportRequest(getContext(), "10", getCommentId(), new ReportSuccessListener(), new ReportErrorListener(), null);
        requestQueue.add(request);
    }

    public void deleteComment() {
        DeleteStoryCommentRequest request = new DeleteStoryCommentRequest(getContext(), getCommentId(), new DeleteSuccessListener(), new DeleteErrorListener(), null);
        requestQueue.add(request);
    }

    public String getCommentId() {
        return commentId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isModifyRequested() {
        return modifyRequested;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setModifyRequested(boolean modifyRequested) {
        this.modifyRequested = modifyRequested;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Only hides rows and never shows them again, so a second call adds to the first. Example:
     * MODE_NO_DELETE leaves declare, exclude and cancel, and MODE_MINIMAL leaves declare and
     * cancel. An unknown value changes nothing, and a null mode throws.
     */
    public void applyMode(Integer mode) {
        if (mode.equals(MODE_DEFAULT)) {
            excludeLayout.setVisibility(View.GONE);
            declareLayout.setVisibility(View.GONE);
        } else if (mode.equals(MODE_NO_STORY)) {
            showStoryLayout.setVisibility(View.GONE);
            excludeLayout.setVisibility(View.GONE);
            declareLayout.setVisibility(View.GONE);
        } else if (mode.equals(MODE_NO_MODIFY)) {
            modifyLayout.setVisibility(View.GONE);
            showStoryLayout.setVisibility(View.GONE);
        } else if (mode.equals(MODE_NO_DELETE)) {
            modifyLayout.setVisibility(View.GONE);
            showStoryLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        } else if (mode.equals(MODE_MINIMAL)) {
            modifyLayout.setVisibility(View.GONE);
            showStoryLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            excludeLayout.setVisibility(View.GONE);
        }
    }

    private class ReportSuccessListener extends AbstractCustomSuccessListener<ProfileStatusResponse> {
        @Override
        protected void handleResponse(ProfileStatusResponse response) throws BreakException {
            if (response != null) {

                // An errYn of y or Y marks a server-side failure. Only errMsg is shown and this
                // menu stays open.
                if (response.errYn != null && response.errYn.equalsIgnoreCase("y")) {
                    Toast.makeText(getContext(), response.errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.report_comment_success_message, Toast.LENGTH_SHORT).show();
                    confirmDialog.dismiss();
                    dismiss();
                }

            }
        }
    }

    private class ReportErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only the shared error handling runs, and the dialogs are left as they are.
            super.onErrorResponse(error);
        }
    }

    private class BlockSuccessListener extends AbstractCustomSuccessListener<VoidResponse> {
        @Override
        protected void handleResponse(VoidResponse response) throws BreakException {
            if (response != null) {
                List<ServerErrorDetail> errors = response.errors;

                // On a server error the first message is shown and only this menu is dismissed.
                // deleted stays false.
                if (errors != null && !errors.isEmpty()) {
                    Toast.makeText(getContext(), errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "차단된 사용자는 (설정 > 차단목록)에서 확인 할 수 있습니다.", Toast.LENGTH_SHORT).show();
                    // The blocked user's comments leave the list: the caller reloads as after a delete.
                    setDeleted(true);
                    confirmDialog.dismiss();
                    dismiss();
                }
            }
        }
    }

    private class BlockErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }

    private class DeleteSuccessListener extends AbstractCustomSuccessListener<PlaceholderResponse> {
        @Override
        protected void handleResponse(PlaceholderResponse response) throws BreakException {
            if (response != null) {
                List<ServerErrorDetail> errors = response.errors;

                if (errors != null && !errors.isEmpty()) {
                    Toast.makeText(getContext(), errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Result code 20 is set only when the dialog was built with an Activity
                    // context.
                    if (context instanceof Activity) {
                        ((Activity) context).setResult(20);
                    }

                    Toast.makeText(getContext(), R.string.delete_comment_success_message, Toast.LENGTH_SHORT).show();
                    setDeleted(true);
                    confirmDialog.dismiss();
                    dismiss();
                }
            }
        }
    }

    private class DeleteErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }
}
