/*
 * Builds a DELETE request against the rooms path under the API base URL, with an optional board ID
 * as a query parameter, and decodes the reply as a LikeStatusResponse. createRoomListRequest turns
 * a RoomListParams into a map, renders it with the inherited toQueryString and appends it to the
 * URL. The public constructor instead takes a URL the caller has already built.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.LikeStatusResponse;

import java.util.HashMap;
import java.util.Map;

public class RoomListRequest2 extends ApiRequest<LikeStatusResponse> {

    /** APIのパス */
    private static final String ROOM_LIST_PATH = "/v1/rooms";

    /**
     * コンストラクタ
     *
     * @param context       Context
     * @param url           String   URL
     * @param listener      Response.Listener レスポンスリスナ
     * @param errorListener Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag     ParentTag( '/api' ) 共通のURL,タグ等 設定が期待される
     */
    public RoomListRequest2(Context context, String url,
                            Response.Listener<LikeStatusResponse> listener,
                           Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        // The HTTP method is DELETE for every instance, whichever URL is passed in.
        super(context, Request.Method.DELETE, url, listener, errorListener, parentTag);
    }

    /**
     * URL生成
     *
     * @return String  URL
     */
    public static String getRoomListUrl() {
        // Read from AppConfig on each call, so the URL follows the current API base.
        return AppConfig.getApiUrl() + ROOM_LIST_PATH;
    }

    /**
     * リクエストを作成して返す
     *
     * @param context       Context
     * @param params        RoomListParams
     * @param listener      Response.Listener レスポンスリスナ
     * @param errorListener Response.Error レスポンスエラー時のコールバックリスナ
     * @return RoomListRequest2  リクエスト
     */
    public static RoomListRequest2 createRoomListRequest(Context context,
                                                  RoomListParams params,
                                                  Response.Listener<LikeStatusResponse>
                                                          listener,
                                                 Response.ErrorListener errorListener) {

        // Null params become an empty RoomListParams, so the DELETE goes out without a b_id.
        if (params == null) {
            params = new RoomListRequest2.RoomListParams();
        }

        Map<String, Object> map = params.toMap();

        String queryString = toQueryString(map);

        RoomListRequest2 request;
        // Requests built by this factory have a null parentTag.
        request = new RoomListRequest2(context,
                getRoomListUrl() + queryString,
                listener,
                errorListener,
                null);

        return request;
    }

    /**
     * レスポンスを返す
     *
     * @return Class<LikeStatusResponse>
     */
    @Override
    protected Class<LikeStatusResponse> getResponseClass() {
        return LikeStatusResponse.class;
    }

    /**
     * RoomListクエリーパラメータクラス
     */
    public static class RoomListParams extends BaseParams {

        /** ボードID */
        private String boardId;

        /**
         * boardId is put under b_id only when set; an empty string is still non-null and is
         * included.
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
