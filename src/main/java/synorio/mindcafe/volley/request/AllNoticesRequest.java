/*
 * Builds a PUT request to the notices/all path under the API base URL. The reply is decoded as a
 * CommentStatusResponse. It adds no body or query parameters of its own, so everything beyond the
 * method and URL comes from ApiRequest.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CommentStatusResponse;

public class AllNoticesRequest extends ApiRequest<CommentStatusResponse> {

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag       ParentTag('/api') 共通のURL,タグ等 設定が期待される
     */
    public AllNoticesRequest(Context context,
                             Response.Listener<CommentStatusResponse> successListener,
                             Response.ErrorListener errorListener,
                             ApiRequest<?> parentTag) {
        // The URL is fixed when the request is constructed, so a later change to AppConfig's API
        // base does not affect an existing instance.
        super(context, Request.Method.PUT,
                AppConfig.getApiUrl() + "/v1/members/notices/all", successListener, errorListener, parentTag);
    }

    /**
     * レスポンスのクラス
     *
     * @return Class<CommentStatusResponse>
     */
    @Override
    protected Class<CommentStatusResponse> getResponseClass() {
        return CommentStatusResponse.class;
    }
}
