/*
 * Builds GET requests for counselor reviews. create turns an optional query object into a query
 * string and appends it to the review endpoint, which can be narrowed to one user id in the path.
 * CounselorReviewQuery holds the filter values, and its toMap emits only the non-null ones, each
 * under a short wire key. getResponseClass names CounselorReviewResponse as the type of the reply
 * body.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CounselorReviewResponse;

import java.util.HashMap;
import java.util.Map;

public class CounselorReviewRequest extends GetRequest<CounselorReviewResponse> {

    /**
     * Calls AppConfig.getApiUrl() each time rather than keeping the result, so the URL is rebuilt
     * for every request.
     */
    public static String getCounselorReviewsUrl() {
        return AppConfig.getApiUrl() + "/api/counselor-reviews";
    }

    public static CounselorReviewRequest create(Context context, CounselorReviewQuery query, String maybeUserId, Response.Listener<CounselorReviewResponse> responseListener, Response.ErrorListener errorListener) {
        // A null query is replaced by an empty one whose toMap returns an empty map, so callers
        // may pass null to ask for reviews with no filters.
        CounselorReviewQuery query_ = query != null ? query : new CounselorReviewQuery();
        // The query string is appended directly after the path below, and no separator is added
        // here.
        String queryString = ApiRequest.toQueryString(query_.toMap());
        // With an id the path gets one more segment; for example, id "42" yields the base plus
        // "/api/counselor-reviews/42" followed by the query string. Requests built by create never
        // have a parent request.
        if (maybeUserId != null) {
            return new CounselorReviewRequest(context, getCounselorReviewsUrl() + "/" + maybeUserId + queryString, responseListener, errorListener, null);
        } else {
            return new CounselorReviewRequest(context, getCounselorReviewsUrl() + queryString, responseListener, errorListener, null);
        }
    }

    /**
     * Protected, so code outside the package and subclasses gets instances from create, which
     * assembles the URL.
     */
    protected CounselorReviewRequest(Context ctx, String url, Response.Listener<CounselorReviewResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parentRequest) {
        super(ctx, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<CounselorReviewResponse> getResponseClass() {
        return CounselorReviewResponse.class;
    }

    /**
     * Filter and paging values for the review list. Every field starts null and is sent only once
     * it has been set.
     */
    public static class CounselorReviewQuery extends ApiRequest.BaseParams {
        private String query;
        private String ids;
        private String counselorIds;
        private String reviewUserIds;
        private Integer sort;
        private Boolean grouped;
        private Boolean summaryInfo;
        private Integer offset;
        private Integer limit;
        private Boolean detailed;
        private String page;
        private Long timestamp;
        private Boolean recommended;
        private Integer version;

        public String getQuery2() {
            return query;
        }

        public String getIds() {
            return ids;
        }

        public String getCounselorIds() {
            return counselorIds;
        }

        public String getReviewUserIds() {
            return reviewUserIds;
        }

        public Integer getSort() {
            return sort;
        }

        public Boolean getGrouped() {
            return grouped;
        }

        public Integer getOffset() {
            return offset;
        }

        public Integer getLimit() {
            return limit;
        }

        public Boolean getDetailed() {
            return detailed;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public String getPage() {
            return page;
        }

        public Boolean getRecommended() {
            return recommended;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        /**
         * Builds a new HashMap on each call, and HashMap iteration order is unspecified, so
         * parameters follow no fixed order. For example, limit 20 and page "abc" give {n=20,
         * p=abc}. This override does not call the BaseParams version, so only the keys below are
         * produced.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();

            if (getQuery2() != null) map.put("q", getQuery2());
            if (getIds() != null) map.put("ids", getIds());
            if (getCounselorIds() != null) map.put("counids", getCounselorIds());
            if (getReviewUserIds() != null) map.put("ruids", getReviewUserIds());
            if (getVersion() != null) map.put("v", getVersion());
            // sort goes under "s" and summaryInfo under "s_info", two separate keys.
            if (getSort() != null) map.put("s", getSort());
            if (getGrouped() != null) map.put("g", getGrouped());
            if (getOffset() != null) map.put("o", getOffset());
            if (getDetailed() != null) map.put("d", getDetailed());
            if (getPage() != null) map.put("p", getPage());
            if (getLimit() != null) map.put("n", getLimit());
            if (getSummaryInfo() != null) map.put("s_info", getSummaryInfo());
            if (getRecommended() != null) map.put("rec", getRecommended());
            if (getTimestamp() != null) map.put("rt", getTimestamp());

            return map;
        }

        public void setCounselorIds(String counselorIds) {
            this.counselorIds = counselorIds;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setTimestamp(Long timestamp) {
            this.timestamp = timestamp;
        }

        public void setRecommended(Boolean recommended) {
            this.recommended = recommended;
        }

        public Boolean getSummaryInfo() {
            return summaryInfo;
        }

        public void setSummaryInfo(Boolean summaryInfo) {
            this.summaryInfo = summaryInfo;
        }

        public Integer getVersion() {
            return version;
        }
    }
}
