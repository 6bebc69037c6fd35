/*
 * Fetches the member notices list with a GET whose paging and range values are encoded in the URL.
 * The constructor is private, so create is the only way to build one. create takes a
 * NoticesParams, or an empty one when given null, maps it with toMap, converts that through
 * ApiRequest.toQueryString and appends the result to buildUrl, with no parent request. The reply
 * is parsed as a NoticesResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoticesResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class NoticesRequest extends GetRequest<NoticesResponse> {
    private NoticesRequest(Context context,
                          String url,
                          Response.Listener<NoticesResponse> listener,
                          Response.ErrorListener errorListener,
                          ApiRequest<?> parentRequest) {
        super(context,
                url,
                listener,
                errorListener,
                parentRequest);
    }

    @Override
    protected Class<NoticesResponse> getResponseClass() {
        return NoticesResponse.class;
    }

    public static NoticesRequest create(Context context,
                                      NoticesParams params,
                                      Response.Listener<NoticesResponse> listener,
                                      Response.ErrorListener errorListener) {

        if (params == null) {
            params = new NoticesParams();
        }
        String queryString = ApiRequest.toQueryString(params.toMap());
        return new NoticesRequest(context,
                buildUrl() + queryString,
                listener,
                errorListener,
                null);
    }

    public static String buildUrl() {
        return AppConfig.getApiUrl() + "/v1/members/notices";
    }


    /**
     * Carries page, count, order, p, rl and ru. toMap writes each non-null one under its key, with
     * count going out as "n" and order as "o"; null values never reach the query string.
     */
    public static class NoticesParams extends ApiRequest.BaseParams {
        private String page;
        private Integer count;
        private Short order;
        private String p;
        private Long rl;
        private Long ru;

        public NoticesParams() {
        }

        @Override
        public Map<String, Object> toMap() {
            // Worked case: with page set to "2" and every other field null, the map holds only
            // page. The URL then ends with whatever toQueryString makes of that one pair.
            Map<String, Object> map = new HashMap<>();

            if (getPage() != null) {
                map.put("page", getPage());
            }
            if (getCount() != null) {
                map.put("n", getCount());
            }
            if (getOrder() != null) {
                map.put("o", getOrder());
            }
            if (getP() != null) {
                map.put("p", getP());
            }
            if (getRl() != null) {
                map.put("rl", getRl());
            }
            if (getRu() != null) {
                map.put("ru", getRu());
            }
            return map;
        }

        public Integer getCount() {
            return count;
        }

        public Short getOrder() {
            return order;
        }

        public String getP() {
            return p;
        }

        public String getPage() {
            return page;
        }

        public Long getRl() {
            return rl;
        }

        public Long getRu() {
            return ru;
        }

        public void setPage(final String page) {
            this.page = page;
        }
    }
}
