/*
 * Builds GET requests for counselors in two forms: a filtered list built from CounselorsParams
 * plus an optional list of counselor ids, or one counselor by id on its own path.
 * createCounselorsRequest turns the params' non-null fields into a query string with
 * ApiRequest.toQueryString and then appends each id as an extra ccids pair. createCounselorRequest
 * puts the id in the path and adds no query. Both factories pass a null parent request, and both
 * kinds of reply are decoded as CounselorListResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CounselorListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CounselorsRequest extends GetRequest<CounselorListResponse> {

    /**
     * Protected, so callers go through the two factories below, each of which supplies a complete
     * URL.
     */
    protected CounselorsRequest(Context context, String url, com.android.volley.Response.Listener<CounselorListResponse> listener,
                               com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    /**
     * The base is read from AppConfig.getApiUrl() on each call, so both factories use its current
     * value.
     */
    public static String getCounselorsUrl() {
        return AppConfig.getApiUrl() + "/api/counselors";
    }

    public static CounselorsRequest createCounselorsRequest(Context context, CounselorsParams params, List<String> counselorIds, com.android.volley.Response.Listener<CounselorListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
        // Null params become an empty CounselorsParams, whose toMap is empty, so only the ids, if
        // any, reach the URL.
        if(params == null) params = new CounselorsParams();

        // The query string is glued straight onto the path, so any '?' it needs must come from
        // toQueryString. The ccids step below tests it for emptiness to decide which separator the
        // first id gets.
        String queryString = ApiRequest.toQueryString(params.toMap());

        // Each id is appended verbatim as its own "&ccids=" pair after the query string (the first
        // one starts with '?' when the query string is empty), keeping list order and any
        // duplicates. For example, ["7","9"] adds "&ccids=7&ccids=9".
        StringBuilder cids = new StringBuilder();
        // A null list is handled like an empty one: cids stays empty and nothing is added after
        // the query string.
        if(counselorIds != null) {
            for (String cid : counselorIds) {
                cids.append("&ccids=").append(cid);
            }
        }
        // Only the first character is swapped. With an empty query string, ["7","9"] therefore
        // yields "?ccids=7&ccids=9".
        if(queryString.isEmpty() && cids.length() > 0) cids.setCharAt(0, '?');

        return new CounselorsRequest(context, getCounselorsUrl() + queryString + cids, listener, errorListener, null);
    }

    /**
     * Puts counselorId into the path as given, with no encoding and no query string. A null id
     * yields the path segment "null", because string concatenation turns null into that text.
     */
    public static CounselorsRequest createCounselorRequest(final Context context, String counselorId, com.android.volley.Response.Listener<CounselorListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
        String url = getCounselorsUrl() + "/" + counselorId;
        return new CounselorsRequest(context, url, listener, errorListener, null);
    }

    @Override
    protected Class<CounselorListResponse> getResponseClass() {
        return CounselorListResponse.class;
    }

    /**
     * Filters for the counselor list; each non-null field becomes one query key and null fields
     * are left out. ids, sort, order and descending have no setter in this
     * class, so callers can only set the others.
     */
    public static class CounselorsParams extends ApiRequest.BaseParams {

        private String query;

        private String ids;

        /**
         * verifiedCounselor, topLevelCounselor and teamCounselor are sent as vc, tlc and tc, and
         * counselorOr goes out beside them as c_or.
         */
        private Boolean verifiedCounselor;

        private Boolean topLevelCounselor;

        private Boolean teamCounselor;

        private Boolean counselorOr;

        private Integer sort;

        private Boolean group;

        /**
         * Sent as sc. It is separate from sort, which goes out as s and has no setter.
         */
        private Integer sortCode;

        /**
         * The three ccca fields go out as ccca_rt, ccca_lsut and ccca_p. Their setters sit after
         * the getters, at the end of the class.
         */
        private Long cccaRatingTime;

        private Long cccaLastUpdateTime;

        private String cccaPeriod;

        /**
         * responseTime and lastUpdateTime are Long values sent as rt and lsut.
         */
        private Long responseTime;

        private Long lastUpdateTime;

        private Integer order;

        private Boolean descending;

        /**
         * page is a String while limit is an Integer. They go out as p and n, the same keys
         * CareersParams uses.
         */
        private String page;

        private Integer limit;

        /**
         * recommended, replyPolicy, reviewValue and isPro map to rec, rp, rv and is_pro.
         */
        private Boolean recommended;

        private String replyPolicy;

        private String reviewValue;

        private Boolean isPro;

        /**
         * Each setter only stores its value. Passing null removes that key from the next toMap
         * result.
         */
        public void setGroup(Boolean group) {
            this.group = group;
        }

        public void setLastUpdateTime(Long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setLimit(Integer limit) {
            this.limit = limit;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setIsPro(Boolean isPro) {
            this.isPro = isPro;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public void setRecommended(Boolean recommended) {
            this.recommended = recommended;
        }

        public void setReplyPolicy(String replyPolicy) {
            this.replyPolicy = replyPolicy;
        }

        public void setResponseTime(Long responseTime) {
            this.responseTime = responseTime;
        }

        public void setReviewValue(String reviewValue) {
            this.reviewValue = reviewValue;
        }

        public void setSortCode(Integer sortCode) {
            this.sortCode = sortCode;
        }

        public void setTeamCounselor(Boolean teamCounselor) {
            this.teamCounselor = teamCounselor;
        }

        public void setTopLevelCounselor(Boolean topLevelCounselor) {
            this.topLevelCounselor = topLevelCounselor;
        }

        public void setVerifiedCounselor(Boolean verifiedCounselor) {
            this.verifiedCounselor = verifiedCounselor;
        }

        public void setCounselorOr(Boolean counselorOr) {
            this.counselorOr = counselorOr;
        }

        /**
         * Rebuilt from the current fields on every call, so a params object can be changed and
         * reused. Values keep their types (Boolean, Integer, Long, String), and turning them into
         * text is left to toQueryString. For example, setLimit(20) and setPage("2") alone give
         * {n=20, p=2}, in HashMap order rather than the order written here.
         */
        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> params = new HashMap<>();

            if(getQuery() != null) params.put("q", getQuery());
            if(getIds() != null) params.put("ids", getIds());
            if(getVerifiedCounselor() != null) params.put("vc", getVerifiedCounselor());
            if(getTopLevelCounselor() != null) params.put("tlc", getTopLevelCounselor());
            if(getTeamCounselor() != null) params.put("tc", getTeamCounselor());
            if(getCounselorOr() != null) params.put("c_or", getCounselorOr());
            if(getSort() != null) params.put("s", getSort());
            if(getGroup() != null) params.put("g", getGroup());
            if(getSortCode() != null) params.put("sc", getSortCode());
            if(getCccaRatingTime() != null) params.put("ccca_rt", getCccaRatingTime());
            if(getCccaLastUpdateTime() != null) params.put("ccca_lsut", getCccaLastUpdateTime());
            if(getCccaPeriod() != null) params.put("ccca_p", getCccaPeriod());
            if(getResponseTime() != null) params.put("rt", getResponseTime());
            if(getLastUpdateTime() != null) params.put("lsut", getLastUpdateTime());
            if(getOrder() != null) params.put("o", getOrder());
            if(getDescending() != null) params.put("d", getDescending());
            if(getPage() != null) params.put("p", getPage());
            if(getLimit() != null) params.put("n", getLimit());
            if(getRecommended() != null) params.put("rec", getRecommended());
            if(getReplyPolicy() != null) params.put("rp", getReplyPolicy());
            if(getReviewValue() != null) params.put("rv", getReviewValue());
            if(getIsPro() != null) params.put("is_pro", getIsPro());

            return params;
        }

        public Long getCccaLastUpdateTime() {
            return cccaLastUpdateTime;
        }

        public String getCccaPeriod() {
            return cccaPeriod;
        }

        public Long getCccaRatingTime() {
            return cccaRatingTime;
        }

        public Boolean getDescending() {
            return descending;
        }

        public Boolean getGroup() {
            return group;
        }

        public String getIds() {
            return ids;
        }

        public Long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public Integer getLimit() {
            return limit;
        }

        public Integer getOrder() {
            return order;
        }

        public String getPage() {
            return page;
        }

        public Boolean getIsPro() {
            return isPro;
        }

        public String getQuery() {
            return query;
        }

        public Boolean getRecommended() {
            return recommended;
        }

        public String getReplyPolicy() {
            return replyPolicy;
        }

        public Long getResponseTime() {
            return responseTime;
        }

        public String getReviewValue() {
            return reviewValue;
        }

        public Integer getSort() {
            return sort;
        }

        public Integer getSortCode() {
            return sortCode;
        }

        public Boolean getTeamCounselor() {
            return teamCounselor;
        }

        public Boolean getTopLevelCounselor() {
            return topLevelCounselor;
        }

        public Boolean getVerifiedCounselor() {
            return verifiedCounselor;
        }

        public Boolean getCounselorOr() {
            return counselorOr;
        }

        public void setCccaLastUpdateTime(Long cccaLastUpdateTime) {
            this.cccaLastUpdateTime = cccaLastUpdateTime;
        }

        public void setCccaPeriod(String cccaPeriod) {
            this.cccaPeriod = cccaPeriod;
        }

        public void setCccaRatingTime(Long cccaRatingTime) {
            this.cccaRatingTime = cccaRatingTime;
        }
    }
}
