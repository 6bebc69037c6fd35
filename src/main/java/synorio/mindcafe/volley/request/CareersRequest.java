/*
 * Builds GET requests for the careers list, decoded as CareerListResponse. createCareersRequest
 * turns the non-null fields of a CareersParams into a query string through
 * ApiRequest.toQueryString, appends it to the endpoint URL, and leaves sending to the GetRequest
 * base. Only uids can be set from outside; the other filter fields have no setter here and stay
 * null, so toMap leaves them out.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CareerListResponse;

import java.util.HashMap;
import java.util.Map;

public class CareersRequest extends GetRequest<CareerListResponse> {

    protected CareersRequest(Context context, String url, com.android.volley.Response.Listener<CareerListResponse> listener, com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    public static String getCareersUrl() {
        return AppConfig.getApiUrl() + "/api/careers";
    }

    public static CareersRequest createCareersRequest(Context context, CareersParams params, com.android.volley.Response.Listener<CareerListResponse> listener, com.android.volley.Response.ErrorListener errorListener) {
        // A null params object is replaced by an empty one, so the request still goes out, just
        // with no filter keys.
        CareersParams validParams = (params != null) ? params : new CareersParams();
        // The query string is appended straight after the path, so any leading separator it needs
        // must come from toQueryString.
        String queryString = ApiRequest.toQueryString(validParams.toMap());
        return new CareersRequest(context, getCareersUrl() + queryString, listener, errorListener, null);
    }

    @Override
    protected Class<CareerListResponse> getResponseClass() {
        return CareerListResponse.class;
    }

    public static class CareersParams extends ApiRequest.BaseParams {

        private String ids;

        private String uids;

        private Integer sort;

        private Integer order;

        private Boolean descending;

        private String page;

        private Integer limit;

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> params = new HashMap<>();

            if(getIds() != null) params.put("ids", getIds());
            if(getUids() != null) params.put("uids", getUids());
            if(getSort() != null) params.put("s", getSort());
            if(getOrder() != null) params.put("o", getOrder());
            if(getDescending() != null) params.put("d", getDescending());
            if(getPage() != null) params.put("p", getPage());
            if(getLimit() != null) params.put("n", getLimit());

            return params;
        }

        public Boolean getDescending() {
            return descending;
        }

        public String getIds() {
            return ids;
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

        public Integer getSort() {
            return sort;
        }

        public String getUids() {
            return uids;
        }

        public void setUids(String uids) {
            this.uids = uids;
        }
    }
}
