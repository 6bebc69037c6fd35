/*
 * Builds GET requests for the postits list endpoint and decodes the reply as a PostitListResponse.
 * Filters and paging are set on a PostitsParams, whose toMap maps each set field to a short query
 * key. createPostitsRequest renders that map with the inherited toQueryString and appends it to
 * the base URL, since the protected constructor expects a finished URL.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.PostitListResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * PostitsRequest
 * 付箋の一覧取得API用リクエスト
 */
public class PostitsRequest extends GetRequest<PostitListResponse> {

    private static final String POSTITS_PATH = "/api/postits";

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param url             String
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag       ParentTag('/api') 共通のURL,タグ等 設定が期待される
     */
    protected PostitsRequest(Context context, String url,
                             Response.Listener<PostitListResponse> successListener,
                             Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, url, successListener, errorListener, parentTag);
    }

    /**
     * @return String 一覧取得API用URL
     */
    public static String getPostitsUrl() {
        return AppConfig.getApiUrl() + POSTITS_PATH;
    }

    /**
     * 付箋の一覧取得API用リクエストを作成して返す
     *
     * @param context         Context
     * @param params          PostitsParams
     * @param successListener Response.Listener レスポンスリスナ
     * @param errorListener   Response.Error レスポンスエラー時のコールバックリスナ
     * @return PostitsRequest
     */
    public static PostitsRequest createPostitsRequest(Context context, PostitsParams params,
                                                      Response.Listener<PostitListResponse> successListener,
                                                      Response.ErrorListener errorListener) {
        // With null params an empty PostitsParams is used, giving a request with no filter or
        // paging keys.
        if (params == null) {
            params = new PostitsParams();
        }
        Map<String, Object> map = params.toMap();
        String queryString = toQueryString(map);

        PostitsRequest request;
        // Requests from this factory get a null parentTag.
        request = new PostitsRequest(context, getPostitsUrl() + queryString,
                successListener, errorListener, null);
        return request;
    }

    @Override
    protected Class<PostitListResponse> getResponseClass() {
        return PostitListResponse.class;
    }

    /**
     * PostitsParams
     * クエリーパラメータ
     */
    public static class PostitsParams extends BaseParams {
        private String[] tagIds;
        private String[] userIds;
        private String page;
        private Long ratingTime;
        private Integer count;

        /**
         * Fields map to keys as tagIds to tids, userIds to ruids, page to p, ratingTime to rt and
         * count to n, each only when non-null. The two arrays are stored as array objects, so how
         * several IDs appear in the URL is decided by toQueryString. An empty array is still
         * non-null and is put in the map.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();

            if (getTagIds() != null) {
                map.put("tids", getTagIds());
            }
            if (getUserIds() != null) {
                map.put("ruids", getUserIds());
            }
            if (getPage() != null) {
                map.put("p", getPage());
            }
            if (getRatingTime() != null) {
                map.put("rt", getRatingTime());
            }
            if (getCount() != null) {
                map.put("n", getCount());
            }

            return map;
        }

        public Integer getCount() {
            return count;
        }

        public String getPage() {
            return page;
        }

        public Long getRatingTime() {
            return ratingTime;
        }

        public String[] getUserIds() {
            return userIds;
        }

        public String[] getTagIds() {
            return tagIds;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setRatingTime(Long ratingTime) {
            this.ratingTime = ratingTime;
        }

        public void setUserIds(String[] userIds) {
            this.userIds = userIds;
        }

        /**
         * The array is stored as given, not copied, so changing its elements before the factory
         * runs changes the resulting query.
         */
        public void setTagIds(String[] tagIds) {
            this.tagIds = tagIds;
        }
    }
}
