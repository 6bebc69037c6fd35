/*
 * Fetches the stories feed of followed members with a GET whose filters are encoded in the URL
 * query string. Callers fill a FolloweesStoriesParams and pass it to create. create turns toMap's
 * output into a query string through ApiRequest.toQueryString and appends it to buildUrl, and the
 * reply is parsed as a StoryListResponse. Because the URL is fixed at creation, changing the
 * params object afterwards does not affect a request already built.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.StoryListResponse;

import com.android.volley.Response;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FolloweesStoriesRequest extends GetRequest<StoryListResponse> {

    protected FolloweesStoriesRequest(Context context,
                                      String url,
                                      Response.Listener<StoryListResponse> listener,
                                      Response.ErrorListener errorListener,
                                      ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<StoryListResponse> getResponseClass() {
        return StoryListResponse.class;
    }

    /**
     * A null params is replaced by an empty FolloweesStoriesParams, so the query carries no
     * filters. Requests made here never have a parent request.
     */
    public static FolloweesStoriesRequest create(Context context,
                                               FolloweesStoriesParams params,
                                               Response.Listener<StoryListResponse> listener,
                                               Response.ErrorListener errorListener) {

        if (params == null) {
            params = new FolloweesStoriesParams();
        }
        String queryString = ApiRequest.toQueryString(params.toMap());
        return new FolloweesStoriesRequest(context, buildUrl() + queryString, listener, errorListener, null);
    }

    public static String buildUrl() {
        return AppConfig.getApiUrl() + "/api/followees-stories";
    }

    /**
     * Mutable holder of the feed filters. Each field left null is dropped from the map, and the
     * short keys uid, c, rt, rp, rv, n, ex and c_info are the names sent in the query.
     */
    public static class FolloweesStoriesParams extends ApiRequest.BaseParams {
        private String uid;
        private Collection<String> categories;
        private Long requestType;
        private String replyPage;
        private String replyVersion;
        private Integer count;
        private String extra;
        private Boolean customInfo;

        @Override
        public Map<String, Object> toMap() {
            // Worked cases for the categories check: ["all"] is dropped. ["all", "x"] is sent
            // whole under "c", including "all". An empty collection is still sent, because its
            // size is 0, not 1.
            Map<String, Object> map = new HashMap<>();
            if (getUid() != null) {
                map.put("uid", getUid());
            }
            // a lone "all" category is not sent as a filter
            if (getCategories() != null && (getCategories().size() != 1 || !getCategories().contains("all"))) {
                map.put("c", getCategories());
            }
            // Non-string values such as the Long request type, the Integer count and the Boolean
            // customInfo stay typed in the map. Their conversion to text is left to toQueryString.
            if (getRequestType() != null) {
                map.put("rt", getRequestType());
            }
            if (getReplyPage() != null) {
                map.put("rp", getReplyPage());
            }
            if (getReplyVersion() != null) {
                map.put("rv", getReplyVersion());
            }
            if (getCount() != null) {
                map.put("n", getCount());
            }
            if (getExtra() != null) {
                map.put("ex", getExtra());
            }
            if (getCustomInfo() != null) {
                map.put("c_info", getCustomInfo());
            }
            return map;
        }

        public Collection<String> getCategories() {
            return categories;
        }

        public String getExtra() {
            return extra;
        }

        public Integer getCount() {
            return count;
        }

        public String getReplyPage() {
            return replyPage;
        }

        public Long getRequestType() {
            return requestType;
        }

        public String getReplyVersion() {
            return replyVersion;
        }

        public String getUid() {
            return uid;
        }

        public Boolean getCustomInfo() {
            return customInfo;
        }

        public void setCategories(Collection<String> categories) {
            this.categories = categories;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setReplyPage(String page) {
            this.replyPage = page;
        }

        public void setRequestType(Long requestType) {
            this.requestType = requestType;
        }

        public void setReplyVersion(String version) {
            this.replyVersion = version;
        }

        public void setUid(String id) {
            this.uid = id;
        }

    }
}
