/*
 * Writes a new post-it or edits an existing one in a full-screen dialog, with a colour choice, a
 * show-nickname switch and a live character counter. Callers set it up through setters before
 * show: setEditMode and setPostitId for an edit, or setBoardId for a new post, plus setContent,
 * setColor and setOpenNickname as needed. On submit, the mode picks either RoomModifyRequest or
 * RoomCreateRequest. The success listener sets edited or registered and dismisses, and callers
 * read isEdited or isRegistered from a dismiss listener. A server refusal or a network error
 * leaves the dialog open with neither flag set.
 */
package synorio.mindcafe.ui.view.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.util.DebouncedClickListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.RoomCreateRequest;
import synorio.mindcafe.volley.request.RoomModifyRequest;
import synorio.mindcafe.volley.response.ActionStatusResponse;
import synorio.mindcafe.volley.response.ReportStatusResponse;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.Random;

public class PostitEditDialog extends Dialog {

    /**
     * Kept so the inner listeners can show toasts and build requests.
     */
    private Context context;
    /**
     * The shared queue from RequestQueueHolder, looked up once here and used for both request
     * types.
     */
    private RequestQueue requestQueue;

    private RelativeLayout postitLayout;
    private EditText postitEditText;
    private TextView yellowTextView;
    private TextView pinkTextView;
    private TextView blueTextView;
    private TextView countTextView;
    private ImageView onOffImageView;
    private LinearLayout submitLayout;

    /**
     * Boxed, and it must stay non-null: submit compares it with true, which unboxes it.
     */
    private Boolean editMode = false;

    /**
     * Set only by the register success listener, and read by whoever listens for dismissal.
     */
    private boolean registered = false;
    /**
     * Set only by the edit success listener, and read by whoever listens for dismissal.
     */
    private boolean edited = false;

    /**
     * Starts true, so a new post-it shows the nickname unless the user switches it off.
     */
    private Boolean openNickname = true;
    private String boardId;
    /**
     * "1", "2" or "3" when set inside this class; setColor treats any other value as blue.
     */
    private String colorCode;
    private String postitId;

    public PostitEditDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_postit);

        if(getWindow() != null)
        {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            new WindowManager.LayoutParams();
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        this.context = context;
        this.requestQueue = RequestQueueHolder.getInstance(context).getRequestQueue();

        postitLayout = findViewById(R.id.postit_layout);
        postitEditText = findViewById(R.id.postit_edit_text);
        yellowTextView = findViewById(R.id.yellow_text_view);
        pinkTextView = findViewById(R.id.pink_text_view);
        blueTextView = findViewById(R.id.blue_text_view);
        countTextView = findViewById(R.id.count_text_view);
        onOffImageView = findViewById(R.id.on_off_image_view);
        submitLayout = findViewById(R.id.submit_layout);

        // -- 색상
        Random rand = new Random();
        // nextInt(3) returns 0 to 2, so res is 1 to 3 and each colour is equally likely. For
        // example, a draw of 1 gives res 2, the pink background.
        int res = rand.nextInt(3) + 1;
        // Must come after the findViewById calls, because setColor changes postitLayout's
        // background.
        setColor(String.valueOf(res));

        // These handlers set the background and the code directly rather than calling setColor,
        // using the same code-to-drawable pairs.
        yellowTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                postitLayout.setBackgroundResource(R.drawable.background_postit_write_yellow);
                colorCode = "1";
            }
        });

        pinkTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                postitLayout.setBackgroundResource(R.drawable.background_postit_write_pink);
                colorCode = "2";
            }
        });

        blueTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                postitLayout.setBackgroundResource(R.drawable.background_postit_write_blue);
                colorCode = "3";
            }
        });

        // Toggles whether the nickname shows. The switch is on while it shows.
        onOffImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {
                if(getOpenNickname()){
                    setOpenNickname(false);
                    ((ImageView) v).setImageResource(R.drawable.switch_off);
                }
                else{
                    setOpenNickname(true);
                    ((ImageView) v).setImageResource(R.drawable.switch_on);
                }
            }
        });

        submitLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClick(View v) {

                // A guard on top of the debounced listener: a tap within getIntervalMillis of the
                // last recorded tap is dropped. The time is recorded before the request is built,
                // so a quick second tap cannot send a second request.
                if ((SystemClock.elapsedRealtime() - getLastClickTime()) < getIntervalMillis())
                    return;
                recordClickTime();

                String openNicknameYn = getOpenNickname() ? "y" : "n";
                // The text is trimmed but not checked for emptiness, so an empty post-it is sent
                // as is.
                String content = postitEditText.getText().toString().trim();
                // Edit mode targets the existing post-it by postitId; boardId plays no part on
                // this path.
                if(getEditMode() == true){

                    // 모드 일때 변경하게 된다.
                    Request<ActionStatusResponse> successErrorListener =
                            new RoomModifyRequest(context, getPostitId(), content, openNicknameYn, getColor(),
                                    new PostitEditSuccessListener(), new PostitEditErrorListener(), null);

                    successErrorListener.setRetryPolicy(new CustomRetryPolicy());
                    requestQueue.add(successErrorListener);
                }
                else{
                    // Creation posts to boardId with the fixed code "20"; postitId plays no part
                    // on this path.
                    Request<ReportStatusResponse> successErrorListener =
                            new RoomCreateRequest(context, "20", getBoardId(), content, openNicknameYn, getColor(),
                                    new PostitRegisterSuccessListener(), new PostitRegisterErrorListener(), null);

                    successErrorListener.setRetryPolicy(new CustomRetryPolicy());
                    requestQueue.add(successErrorListener);
                    
                }
            }
        });

        postitEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 12 typed characters show "(12/100)". The count uses the raw text,
                // before the trim applied on submit, and the field only displays it.
                StringBuilder sb = new StringBuilder()
                        .append("(").append(s.length()).append("/100)");
                countTextView.setText(sb);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns the random code chosen in the constructor until a colour is picked or set.
     */
    public String getColor() {
        return colorCode;
    }

    public Boolean getEditMode() {
        return editMode;
    }

    public boolean isEdited() {
        return edited;
    }

    public Boolean getOpenNickname() {
        return openNickname;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getPostitId() {
        return postitId;
    }

    public String getBoardId() {
        return boardId;
    }

    /**
     * colorCode must be non-null, since equalsIgnoreCase is called on it. Example: "2" gives pink,
     * while "3" or "7" gives blue.
     */
    public void setColor(String colorCode) {

        this.colorCode = colorCode;

        if (getColor().equalsIgnoreCase("1")) {
            postitLayout.setBackgroundResource(R.drawable.background_postit_write_yellow);
        } else if (getColor().equalsIgnoreCase("2")) {
            postitLayout.setBackgroundResource(R.drawable.background_postit_write_pink);
        } else {
            postitLayout.setBackgroundResource(R.drawable.background_postit_write_blue);
        }
    }

    /**
     * Replacing the text also fires the text watcher, so the counter updates at once.
     */
    public void setContent(String content) {
        postitEditText.setText(content);
    }

    public void setEditMode(Boolean editMode) {
        this.editMode = editMode;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * openNickname must be non-null, since it is unboxed here and on submit. The switch image
     * follows the new value.
     */
    public void setOpenNickname(Boolean openNickname) {
        this.openNickname = openNickname;

        if (getOpenNickname()) {
            onOffImageView.setImageResource(R.drawable.switch_on);
        } else {
            onOffImageView.setImageResource(R.drawable.switch_off);
        }
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setPostitId(String postitId) {
        this.postitId = postitId;
    }

    /**
     * The hint shows only while the text is empty.
     */
    public void setHint(String content) {
        postitEditText.setHint(content);
    }


    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    private class PostitEditSuccessListener extends AbstractCustomSuccessListener<ActionStatusResponse> {
        @Override
        protected void handleResponse(ActionStatusResponse response) {
            // A null response is ignored. An errYn of "y" shows the server's message and keeps the
            // dialog open.
            if (response != null) {
                if (response.errYn.equalsIgnoreCase("y"))
                    Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();

                else {
                    Toast.makeText(context, R.string.edit_postit_success_message, Toast.LENGTH_SHORT).show();
                    // The flag is set before dismiss so that dismiss listeners already see true.
                    setEdited(true);
                    dismiss();
                }
            }
        }
    }

    /**
     * Leaves all handling to ApiErrorListener; edited stays false and the dialog stays open.
     */
    private class PostitEditErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }




    /**
     * Same pattern as the edit listener, but on success it sets registered.
     */
    private class PostitRegisterSuccessListener extends AbstractCustomSuccessListener<ReportStatusResponse> {
        @Override
        protected void handleResponse(ReportStatusResponse response) {
            if (response != null) {
                if (response.errYn.equalsIgnoreCase("y"))
                    Toast.makeText(context, response.errMsg, Toast.LENGTH_SHORT).show();

                else {
                    Toast.makeText(context, R.string.register_postit_success_message, Toast.LENGTH_SHORT).show();
                    setRegistered(true);
                    dismiss();
                }
            }
        }
    }

    /**
     * Leaves all handling to ApiErrorListener; registered stays false and the dialog stays open.
     */
    private class PostitRegisterErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }
}
