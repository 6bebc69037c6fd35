/*
 * Builds DELETE requests for the rooms path under the API base URL, optionally narrowed by a board
 * ID in the query, and decodes the reply as a ShareStatusResponse. createRoomsRequest converts a
 * RoomsParams to a map, has the inherited toQueryString render it and appends that to the base
 * URL. The public constructor accepts any prepared URL.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ShareStatusResponse;

import java.util.HashMap;
import java.util.Map;

public class RoomsRequest extends ApiRequest<ShareStatusResponse> {

    /** APIのパス */
    private static final String ROOMS_PATH = "/v1/rooms";

    /**
     * コンストラクタ
     *
     * @param context       Context
     * @param url           String   URL
     * @param listener      Response.Listener レスポンスリスナ
     * @param errorListener Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag     ParentTag( '/api' ) 共通のURL,タグ等 設定が期待される
     */
    public RoomsRequest(Context context, String url,
                        Response.Listener<ShareStatusResponse> listener,
                        Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        // Every RoomsRequest uses DELETE; only the URL varies between instances.
        super(context, Request.Method.DELETE, url, listener, errorListener, parentTag);
    }

    /**
     * URL生成
     *
     * @return String  URL
     */
    public static String getRoomsUrl() {
        // Computed on each call from AppConfig's current API base.
        return AppConfig.getApiUrl() + ROOMS_PATH;
    }

    /**
     * リクエストを作成して返す
     *
     * @param context       Context
     * @param params        RoomsParams
     * @param listener      Response.Listener レスポンスリスナ
     * @param errorListener Response.Error レスポンスエラー時のコールバックリスナ
     * @return RoomsRequest  リクエスト
     */
    public static RoomsRequest createRoomsRequest(Context context,
                                                  RoomsParams params,
                                                  Response.Listener<ShareStatusResponse>
                                                          listener,
                                                  Response.ErrorListener errorListener) {

        // A null params is swapped for an empty RoomsParams, leaving b_id out of the query.
        if (params == null) {
            params = new RoomsRequest.RoomsParams();
        }

        Map<String, Object> map = params.toMap();

        String queryString = toQueryString(map);

        RoomsRequest request;
        // parentTag is null for requests created here.
        request = new RoomsRequest(context,
                getRoomsUrl() + queryString,
                listener,
                errorListener,
                null);

        return request;
    }

    /**
     * レスポンスを返す
     *
     * @return Class<ShareStatusResponse>
     */
    @Override
    protected Class<ShareStatusResponse> getResponseClass() {
        return ShareStatusResponse.class;
    }

    /**
     * RoomsクエリーパラメータクラKス
     */
    public static class RoomsParams extends BaseParams {

        /** ボードID */
        private String boardId;

        /**
         * Adds b_id only when boardId is non-null; for example boardId "12" gives {b_id=12}, and
         * an unset one gives an empty map.
         */
        @Override
        public Map<String, Object> toMap() {

            Map<String, Object> map = new HashMap<String, Object>();

            if (getBoardId() != null) {
                map.put("b_id", getBoardId());
            }

            return map;
        }

        public String getBoardId() {
            return boardId;
        }

        public void setBoardId(String boardid) {
            this.boardId = boardid;
        }
    }
}
