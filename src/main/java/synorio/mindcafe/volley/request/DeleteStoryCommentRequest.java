package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.PlaceholderResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * DeleteStoryCommentRequest
 * コメント削除API用リクエスト
 */
public class DeleteStoryCommentRequest extends PostRequest<PlaceholderResponse> {
    private final String storyCommentId;

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param storyCommentId  String ストーリーコメントのID
     * @param successListener Response.Listener Response レスポンスリスナ
     * @param errorListener   Response.ErrorListener Response エラー時のコールバックリスナ
     * @param parentTag       ParentTag( '/api' ) 共通のURL,タグ等 設定が期待される
     */
    public DeleteStoryCommentRequest(Context context, String storyCommentId,
                                     Response.Listener<PlaceholderResponse> successListener,
                                     Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        // The comment is removed through a POST to "/api/delete-story-comment", with the id
        // carried in the form body rather than in the URL.
        super(context, AppConfig.getApiUrl() + "/api/delete-story-comment",
                successListener, errorListener, parentTag);
        // The id is kept as given. No check is made on it here.
        this.storyCommentId = storyCommentId;

    }

    /**
     * レスポンスクラス
     *
     * @return ResponseClass
     */
    @Override
    protected Class<PlaceholderResponse> getResponseClass() {
        return PlaceholderResponse.class;
    }

    /**
     * 親クラスの getParams() をオーバーライド
     *
     * @return Map 変換後のパラメータ
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> paramMap = new HashMap<>();

        // A null id gives an empty parameter map, and the request is still sent.
        if (storyCommentId != null) paramMap.put("story_comment_id", storyCommentId);

        return paramMap;
    }
}
