/*
 * Offers the actions for one post-it (edit, delete, report or cancel) and runs the one chosen. The
 * caller sets the post-it's id, content, colour and nickname flag, then calls setOwnPostit to hide
 * the actions that do not apply. Edit opens a PostitEditDialog filled from these fields and closes
 * this menu when that dialog reports a change. Delete and report each ask for confirmation in an
 * AlertDialog and then queue a request. The deleted, edited and registered flags record the
 * outcome for the caller's dismiss listener.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import synorio.mindcafe.R;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.RoomsRequest;
import synorio.mindcafe.volley.request.StoryReportRequest;
import synorio.mindcafe.volley.response.ErrorResponseB;
import synorio.mindcafe.volley.response.ShareStatusResponse;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

public class PostitMoreDialog extends Dialog {


    /** Context aware variables */
    private Context context;
    /**
     * The shared queue, looked up once; delete and report requests both go through it.
     */
    private RequestQueue requestQueue;

    private RelativeLayout editLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout flagLayout;
    private RelativeLayout cancelLayout;

    /**
     * These outcome flags all start false. Only delete success sets deleted, while edited and
     * registered are copied from the edit dialog.
     */
    private boolean registered = false;
    private boolean edited = false;
    private boolean deleted = false;


    /**
     * Boxed and null until it is set; see isOpenNickname.
     */
    private Boolean openNickname;
    private String color;
    private String postitId;
    private String content;



    public PostitMoreDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_postit_more);

        /*
        Window가 DialogBox 그자체임.

        getWindow 하면 윈도우 속성을 갖고와야 되는데
        그러려면 널 체크가 필요함. 그 과정이후 널이 아닐시
        그 창의 배경을 투명하게 준다.
         */
        if(getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();

        editLayout = findViewById(R.id.edit_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        flagLayout = findViewById(R.id.flag_layout);
        cancelLayout = findViewById(R.id.cancel_layout);


        editLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within getIntervalMillis of the last recorded tap are ignored, so a fast
                // double tap cannot open two edit dialogs.
                if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis())
                    return;
                recordClickTime();

                // 수정을 한다.
                PostitEditDialog dialog = new PostitEditDialog(context);
                // The edit dialog picks a random color in its constructor, and setColor below
                // replaces it with this post-it's color. Color and openNickname must therefore be
                // set to non-null values before this option is used.
                dialog.setEditMode(true);
                dialog.setPostitId(getPostitId());
                dialog.setContent(getContent());
                dialog.setColor(getColor());
                dialog.setOpenNickname(isOpenNickname());

                // Runs on any dismissal of the edit dialog, including a back press; in that case
                // the copied flags are false and this menu stays open.
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PostitEditDialog dia = (PostitEditDialog) dialog;
                        setEdited(dia.isEdited());
                        setRegistered(dia.isRegistered());

                        // A successful save in the edit dialog closes this menu too, so the
                        // caller's listener on this dialog can read the result. Edit mode is set
                        // above, so edited is the flag that changes here; registered is copied as
                        // well.
                        if(isRegistered() || isEdited())
                            dismiss();

                    }
                });

                dialog.show();

            }
        });

        deleteLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis())
                    return;
                recordClickTime();

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getContext());

                builder.setMessage(getContext().getString(R.string.delete_confirm_message));

                // Deletion starts only from the positive button. This menu stays open until the
                // delete request succeeds.
                builder.setPositiveButton(getContext().getString(R.string.delete), (dialog, which) -> {
                    deletePostit(getPostitId());
                });
                builder.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.show();
            }
        });

        flagLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis())
                    return;
                recordClickTime();

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(getContext());

                builder.setMessage(getContext().getString(R.string.declare_confirm_message));

                builder.setPositiveButton(getContext().getString(R.string.declare), (dialog, which) -> {
                    // Reads the field directly; getPostitId would return the same value.
                    reportPostit(postitId);
                });
                builder.setNegativeButton(getContext().getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });

                builder.show();
                
            }
        });

        cancelLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis())
                    return;
                recordClickTime();

                dismiss();
            }
        });

    }

    /**
     * The post-it id goes into the params' board id, which is the only target RoomsRequest
     * receives here.
     */
    private void deletePostit(String postitId)
    {
        // 여기는 포스트아이디가 필요한데
        // 해당 스토리서 지울아이디.
        // 얘를 생성할때 여기서 해당 포스트잇아이디가 필요하다.
        RoomsRequest.RoomsParams params = new RoomsRequest.RoomsParams();
        params.setBoardId(postitId);

        Request<ShareStatusResponse> successErrorListener
                = RoomsRequest.createRoomsRequest(context, params, new DeleteSuccessListener(), new DeleteErrorListener());

        successErrorListener.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(successErrorListener);
    }

    private void reportPostit(String postitId)
    {
        // Uses the fixed type code "20", the same code used when a post-it is created. Unlike
        // delete, no CustomRetryPolicy is set, so the request keeps its default policy.
        StoryReportRequest successErrorListener =
                new StoryReportRequest(context, "20", postitId,
                        new ReportSuccessListener(), new ReportErrorListener(), null);

        requestQueue.add(successErrorListener);
    }

    private class DeleteSuccessListener extends AbstractCustomSuccessListener<ShareStatusResponse> {

        @Override
        protected void handleResponse(ShareStatusResponse response) {
            if (response != null) {
                // A refusal shows the server's message and leaves the menu open with deleted still
                // false.
                if (response.errYn.equalsIgnoreCase("y"))
                    Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();

                else {
                    Toast.makeText(context, R.string.delete_postit_success_message, Toast.LENGTH_SHORT).show();
                    // The flag is set before dismiss so that the caller's dismiss listener sees
                    // deleted as true.
                    setDeleted(true);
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

    private class ReportSuccessListener extends AbstractCustomSuccessListener<ErrorResponseB> {

        @Override
        protected void handleResponse(ErrorResponseB response) throws BreakException {
            // Success only shows a toast. The menu stays open and no flag changes, so nothing on
            // this dialog records that a report was sent.
            if (response != null) {
                if (response.errYn.equalsIgnoreCase("y"))
                    Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();

                else
                    Toast.makeText(context, R.string.report_postit_success_message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class ReportErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

        }
    }


    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * The field starts null and is unboxed here, so setOpenNickname must have been called with a
     * non-null value first.
     */
    public boolean isOpenNickname() {
        return openNickname;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getColor() {
        return color;
    }

    public String getPostitId() {
        return postitId;
    }

    public String getContent() {
        return content;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setOpenNickname(Boolean openNickname) {
        this.openNickname = openNickname;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /**
     * Pass true when the post-it belongs to the current user: it can then be edited or deleted but
     * not reported, while someone else's post-it can only be reported. The method only hides
     * views, so calling it with true and then false hides all three actions.
     */
    public void setOwnPostit(boolean result) {
        if (result) {
            flagLayout.setVisibility(View.GONE);
        } else {
            editLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPostitId(String postitId) {
        this.postitId = postitId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
