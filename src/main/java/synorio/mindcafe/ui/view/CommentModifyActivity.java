/*
 * Edits an existing story comment. The editor is first filled from intent extras. When a comment
 * id is given, the comment is reloaded from the server, and if it has a target user the text gets
 * a coloured @nickname prefix and that target is remembered. On register it sends the comment id
 * and the edited text, taking the first @mention out of the text. The target is kept only if that
 * mention still matches the loaded nickname. ResultRunnable handles the result and closes the
 * screen with result code 20 on success.
 */
package synorio.mindcafe.ui.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.CommentModifyRequest;
import synorio.mindcafe.volley.request.StoryCommentRequest;
import synorio.mindcafe.volley.response.StoryCommentUserResponse;
import synorio.mindcafe.volley.response.SubmitStatusResponse;
import synorio.mindcafe.volley.counseling.UserProfile;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentModifyActivity extends BaseActivity {

    private CommentLoader commentLoader;

    RelativeLayout loadingBarLayout;
    TextView nicknameTextView;
    EditText commentEditText;
    /**
     * targetMemberId and targetNickname are set only by a successful load that includes a target
     * user; until then they stay null.
     */
    String targetMemberId;
    String nickname;
    String commentId;
    String contents;
    String targetNickname;

    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.activity_comment_modify);
        loadingBarLayout = findViewById(R.id.loading_bar_layout);
        nicknameTextView = findViewById(R.id.nickname_text_view);
        commentEditText = findViewById(R.id.comment_edit_text);
        TextView registerTextView = findViewById(R.id.register_text_view);
        TextView cancelTextView = findViewById(R.id.cancel_text_view);

        requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();
        initCommentLoader();

        // With no commentId extra, no load is made and c_id is left out of the submitted
        // parameters.
        if(getIntent().getStringExtra("commentId") != null ){
            commentId = getIntent().getStringExtra("commentId");
            getCommentLoader().loadComment(commentId);
        }
        // These extras appear at once; a later successful load overwrites both views.
        contents = getIntent().getStringExtra("contents");
        nickname = getIntent().getStringExtra("nickname");

        nicknameTextView.setText(nickname);
        commentEditText.setText(contents);
        // Puts the cursor after the last character.
        commentEditText.setSelection(commentEditText.length());

        findViewById(R.id.back_button_layout).setOnClickListener(view -> finish());
        findViewById(R.id.register_text_view).setOnClickListener(view -> {
            // Text that is only whitespace counts as empty and just shows a toast.
            if(commentEditText.getText().toString().trim().length() < 1){
                Toast.makeText(this, R.string.no_comment_contents, Toast.LENGTH_SHORT).show();
            }else{
                submitComment();
            }
        });
        findViewById(R.id.cancel_text_view).setOnClickListener(view -> finish());
    }

    private void submitComment(){
        loadingBarLayout.setVisibility(View.VISIBLE);

        // getParams is overridden, so the parameters are built from the editor text when Volley
        // builds the request body, not when the request is created.
        Request<SubmitStatusResponse> request = new CommentModifyRequest(this, new ModifySuccessListener(), new ModifyErrorListener(), null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                if(commentId!=null)  {
                    map.put("c_id",commentId);
                }

                map.put("open_nickname_yn", "y");

                // Matches an @ followed by non-whitespace characters; only the first match
                // anywhere in the text is used.
                Pattern pattern = Pattern.compile("@(\\S+)");
                Matcher matcher = pattern.matcher(commentEditText.getText().toString().trim());
                String matchString = null;

                if(matcher.find()) {
                    matchString = matcher.group();
                }

                // replaceFirst resets the matcher and removes only the first mention. For example,
                // "@Ann hi there" gives matchString "@Ann" and contents "hi there".
                map.put("contents", matcher.replaceFirst("").trim());

                //코멘트의 내용에 @을 붙이거나 , 붙인 후 해당 멤버의 닉네임을 바꾸었다가 다시 원상 복구 시 , 대상자를 삭제한다.
                if(matchString!=null && targetNickname!=null){
                    // With a mention and a loaded target, the target is sent only if the nicknames
                    // match, ignoring case and the @. Otherwise the mention is dropped from
                    // contents and no target is sent.
                    if(matchString.replaceFirst("@","").equalsIgnoreCase(targetNickname.replaceFirst("@","")) ){
                        map.put("target_member_id", targetMemberId);
                        map.put("target_nickname",  targetNickname);
                    }
                }else{
                    // Here there is no mention, or no loaded target, and contents is replaced with
                    // the full trimmed text. A mention typed without a loaded target therefore
                    // stays in the text.
                    map.put("contents",  commentEditText.getText().toString().trim());
                }

                return map;
            }
        };

        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    class ModifySuccessListener extends AbstractCustomSuccessListener<SubmitStatusResponse> {
        @Override
        protected void handleResponse(SubmitStatusResponse response) {
            // Passes the response to ResultRunnable, which shows the outcome and hides the loading
            // overlay on the UI thread.
            runOnUiThread(new ResultRunnable(CommentModifyActivity.this).setData(response));
        }
    }

    private class ModifyErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            loadingBarLayout.setVisibility(View.GONE);
        }
    }

    // Comment load
    private class CommentLoader {

        public void loadComment(String commentId) {
            // Uses the same shared queue as the submit request; the listeners below apply the
            // result.
            StoryCommentRequest storyCommentRequest = StoryCommentRequest.newStoryCommentRequest(CommentModifyActivity.this, commentId, new CommentLoadSuccessListener(), new CommentLoadErrorListener());
            requestQueue.add(storyCommentRequest);
        }

        private class CommentLoadSuccessListener extends AbstractCustomSuccessListener<StoryCommentUserResponse> {
            @Override
            protected void handleResponse(StoryCommentUserResponse response) {

                if(response != null){
                    if(response.errors != null && !response.errors.isEmpty()){
                        // A server error only shows a toast, and the editor keeps the intent
                        // extras.
                        Toast.makeText(CommentModifyActivity.this, response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                    } else if(response.storyComment != null){
                        if (response.storyComment.registererNickname != null) {
                            nicknameTextView.setText(response.storyComment.registererNickname);
                        }

                        if (response.storyComment.text != null) {
                            commentEditText.setText(response.storyComment.text);
                        }

                        //대상자 정보(대상자 닉네임)를 내용 앞에 설정한다.
                        if(response.storyComment.text != null){
                            // Example: nickname "Ann" and text "hi" give "@Ann hi", and the colour
                            // span covers indices 0 to 4, which is the @ plus the three letters of
                            // the nickname.
                            if(response.storyComment.targetUsers!=null && response.storyComment.targetUsers.size()>0 ){
                                String s = "@" + response.storyComment.targetUsers.get(0).nickname + " " + response.storyComment.text ;
                                SpannableStringBuilder ssb = new SpannableStringBuilder();
                                SpannableString styleTargetNickname = new SpannableString(s);
                                //문자의 위치 앞 부터 닉네임까지만 스타일을 정함.
                                styleTargetNickname.setSpan(new ForegroundColorSpan(Color.parseColor("#3c9892")), 0,  response.storyComment.targetUsers.get(0).nickname.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.append(styleTargetNickname);
                                // Storing the target here is what lets submit send it again when
                                // the mention is kept.
                                targetMemberId =response.storyComment.targetUsers.get(0).id;
                                targetNickname =response.storyComment.targetUsers.get(0).nickname;
                                // This replaces the plain text set just above, so a comment with a
                                // target always shows the mention prefix.
                                commentEditText.setText(ssb);
                            }
                        }
                    }

                    if(response.userIdMap != null) {
                        Map<String, UserProfile> userIdMap = response.userIdMap;
                    }
                }
            }
        }

        /**
         * Adds nothing to the base error handling; a failed load leaves the intent extras on
         * screen.
         */
        private class CommentLoadErrorListener extends ApiErrorListener {
        }
    }

    /**
     * Must run before getCommentLoader is used; onCreate calls it before loading.
     */
    public void initCommentLoader() {
        commentLoader = new CommentLoader();
    }

    public CommentLoader getCommentLoader() {
        return commentLoader;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back press goes through finish so the closing animation plays.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
