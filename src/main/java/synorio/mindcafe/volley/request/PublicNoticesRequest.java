/*
 * Builds GET requests for the public-notices endpoint and decodes the reply as a
 * PublicNoticesResponse. A PublicNoticesParams holds optional filter, sort and paging values.
 * createPublicNoticesRequest converts it with toMap, renders the map with the inherited
 * toQueryString and appends the result to the base URL, because the protected constructor takes an
 * already complete URL.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.PublicNoticesResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * PublicNoticesRequest
 * 共通アナウンス取得API用リクエスト
 */
public class PublicNoticesRequest extends GetRequest<PublicNoticesResponse> {

    private static final String PUBLIC_NOTICES_PATH = "/api/public-notices";

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param url             String
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag       ParentTag( '/api' ) 共通のURL,タグ等 設定が期待される
     */
    protected PublicNoticesRequest(Context context, String url,
                                   Response.Listener<PublicNoticesResponse> successListener,
                                   Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, url, successListener, errorListener, parentTag);
    }

    /**
     * @return String APIのURL
     */
    public static String getPublicNoticesUrl() {
        return AppConfig.getApiUrl() + PUBLIC_NOTICES_PATH;
    }

    /**
     * 共通アナウンス取得API用リクエストを作成して返す
     *
     * @param context         Context
     * @param params          PublicNoticesParams フィルターパラメータ
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @return PublicNoticesRequest
     */
    public static PublicNoticesRequest createPublicNoticesRequest(Context context,
                                                                  PublicNoticesParams params,
                                                                  Response.Listener<PublicNoticesResponse> successListener,
                                                                  Response.ErrorListener errorListener) {
        // Null params fall back to an empty PublicNoticesParams, so no filter keys are sent.
        if (params == null) {
            params = new PublicNoticesParams();
        }
        Map<String, Object> map = params.toMap();
        String queryString = toQueryString(map);

        PublicNoticesRequest request;
        // parentTag is null for every request built by this factory.
        request = new PublicNoticesRequest(context, getPublicNoticesUrl() + queryString,
                successListener, errorListener, null);
        return request;
    }

    @Override
    protected Class<PublicNoticesResponse> getResponseClass() {
        return PublicNoticesResponse.class;
    }

    /**
     * PublicNoticesParams
     * クエリーパラメータ
     */
    public static class PublicNoticesParams extends BaseParams {

        /**
         * Every field starts null, which toMap treats as leave this key out.
         */
        private Integer appId;
        private Integer type;
        private Long refreshTime;
        private Long lastSyncUpdateTime;
        private Integer status;
        private Integer order;
        private Boolean detailed;
        /**
         * page and count are Strings, unlike the numeric fields, so they are passed into the map
         * exactly as given.
         */
        private String page;
        private String count;

        /**
         * Each non-null field becomes one key: appId to app, type to t, refreshTime to rt,
         * lastSyncUpdateTime to lsut, status to s, order to o, detailed to d, page to p, count to
         * n. Null fields are omitted. Values stay typed in the map as Integer, Long, Boolean or
         * String and are turned into text by toQueryString. For example appId 1 and page "2" with
         * everything else unset give {app=1, p=2}.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();

            if (getAppId() != null) {
                map.put("app", getAppId());
            }
            if (getType() != null) {
                map.put("t", getType());
            }
            if (getRefreshTime() != null) {
                map.put("rt", getRefreshTime());
            }
            if (getLastSyncUpdateTime() != null) {
                map.put("lsut", getLastSyncUpdateTime());
            }
            if (getStatus() != null) {
                map.put("s", getStatus());
            }
            if (getOrder() != null) {
                map.put("o", getOrder());
            }
            if (getDetailed() != null) {
                map.put("d", getDetailed());
            }
            if (getPage() != null) {
                map.put("p", getPage());
            }
            if (getCount() != null) {
                map.put("n", getCount());
            }
            return map;
        }

        public Integer getAppId() {
            return appId;
        }

        public Boolean getDetailed() {
            return detailed;
        }

        public Long getLastSyncUpdateTime() {
            return lastSyncUpdateTime;
        }

        public String getCount() {
            return count;
        }

        public Integer getOrder() {
            return order;
        }

        public String getPage() {
            return page;
        }

        public Long getRefreshTime() {
            return refreshTime;
        }

        public Integer getStatus() {
            return status;
        }

        public Integer getType() {
            return type;
        }

        public void setAppId(Integer appId) {
            this.appId = appId;
        }

        public void setLastSyncUpdateTime(Long lastSyncUpdateTime) {
            this.lastSyncUpdateTime = lastSyncUpdateTime;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setRefreshTime(Long refreshTime) {
            this.refreshTime = refreshTime;
        }
    }
}
