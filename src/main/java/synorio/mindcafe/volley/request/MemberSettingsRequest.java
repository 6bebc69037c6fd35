package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.FollowStatusResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a PUT to "/v1/members/settings". The three push flags go as form parameters from
 * getParams, and the reply is read as FollowStatusResponse.
 */
public class MemberSettingsRequest extends ApiRequest<FollowStatusResponse> {

    private final String push1Yn;
    private final String push2Yn;
    private final String push3Yn;

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param push1Yn         String push1_yn の値
     * @param push2Yn         String push2_yn の値
     * @param push3Yn         String push3_yn の値
     * @param successListener Response.Listener Response レスポンスリスナ
     * @param errorListener   Response.ErrorListener Response.Error エラー時のコールバックリスナ
     * @param parentTag       ParentTag('/api')   共通のURL,タグ等 設定が期待される
     */
    public MemberSettingsRequest(Context context, String push1Yn, String push2Yn, String push3Yn,
                                 Response.Listener<FollowStatusResponse> successListener,
                                 Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, Request.Method.PUT, AppConfig.getApiUrl() + "/v1/members/settings",
                successListener, errorListener, parentTag);
        // The flag values are kept exactly as passed. Nothing here limits what strings they may
        // hold.
        this.push1Yn = push1Yn;
        this.push2Yn = push2Yn;
        this.push3Yn = push3Yn;
    }

    /**
     * レスポンスクラス
     *
     * @return ResponseClass
     */
    @Override
    protected Class<FollowStatusResponse> getResponseClass() {
        return FollowStatusResponse.class;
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

        // A null flag leaves its key out, so the server receives only the settings the caller
        // supplied.
        if (push1Yn != null) paramMap.put("push1_yn", push1Yn);
        if (push2Yn != null) paramMap.put("push2_yn", push2Yn);
        if (push3Yn != null) paramMap.put("push3_yn", push3Yn);

        return paramMap;
    }
}
