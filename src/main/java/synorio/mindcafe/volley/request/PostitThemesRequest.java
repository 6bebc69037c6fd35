/*
 * Builds GET requests for the postit-themes endpoint, optionally filtered by an open flag, and
 * decodes the reply as a PostitThemesResponse. The constructor is protected, so callers go through
 * createPostitThemesRequest. That method turns a PostitThemesParams into a map, renders it with
 * the inherited toQueryString and appends it to the base URL.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.PostitThemesResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * PostitThemesRequest
 * 付箋テーマ取得API用リクエスト
 */
public class PostitThemesRequest extends GetRequest<PostitThemesResponse> {

    private static final String POSTIT_THEMES_PATH = "/api/postit-themes";

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param url             String
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag       ParentTag('/api') 共通のURL,タグ等 設定が期待される
     */
    protected PostitThemesRequest(Context context, String url,
                                  Response.Listener<PostitThemesResponse> successListener,
                                  Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, url, successListener, errorListener, parentTag);
    }

    /**
     * @return String APIのURL
     */
    public static String getPostitThemesUrl() {
        return AppConfig.getApiUrl() + POSTIT_THEMES_PATH;
    }

    /**
     * 付箋テーマ取得API用リクエストを作成して返す
     *
     * @param context         Context
     * @param params          PostitThemesParams フィルターパラメータ
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @return PostitThemesRequest
     */
    public static PostitThemesRequest createPostitThemesRequest(Context context,
                                                                PostitThemesParams params,
                                                                Response.Listener<PostitThemesResponse> successListener,
                                                                Response.ErrorListener errorListener) {
        // A null params becomes an empty PostitThemesParams, so the request is sent without the
        // open filter.
        if (params == null) {
            params = new PostitThemesParams();
        }
        Map<String, Object> map = params.toMap();
        String queryString = toQueryString(map);

        PostitThemesRequest request;
        // Requests built here are given no parent tag (null).
        request = new PostitThemesRequest(context, getPostitThemesUrl() + queryString,
                successListener, errorListener, null);
        return request;
    }

    @Override
    protected Class<PostitThemesResponse> getResponseClass() {
        return PostitThemesResponse.class;
    }

    /**
     * PostitThemesParams
     * クエリーパラメータ
     */
    public static class PostitThemesParams extends BaseParams {
        private Boolean open;

        /**
         * open is added only when set. setOpen(false) still adds open=false as a Boolean, while
         * leaving it null drops the key entirely, so false and unset produce different maps.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();

            if (getOpen() != null) {
                map.put("open", getOpen());
            }
            return map;
        }

        public Boolean getOpen() {
            return open;
        }

        public void setOpen(Boolean open) {
            this.open = open;
        }
    }
}
