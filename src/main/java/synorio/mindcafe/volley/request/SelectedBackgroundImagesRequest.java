/*
 * Builds a GET request for the selected background images list, with paging and sort values passed
 * in the URL query. Params.toMap keeps only the non-null settings, and create turns them into text
 * with ApiRequest.toQueryString and appends that text to the path from buildUrl. The reply is
 * parsed as a BackgroundImagesResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.BackgroundImagesResponse;

import java.util.HashMap;
import java.util.Map;

public class SelectedBackgroundImagesRequest extends
        GetRequest<BackgroundImagesResponse> {

    /**
     * Only count has a setter here; page, order and desc start null and are left out of the map
     * while they are null.
     */
    static public class Params extends ApiRequest.BaseParams {
        // n : 출력개수, p : 페이지번호, d : 정렬방향(desc), o : 정렬기준
        private Integer count;
        private String page;
        private String order;
        private Boolean desc;

        public Params() {
            super();
        }

        @Override
        public Map<String, Object> toMap() {
            // Unlike the map in SaleTemplateSellersRequest, count and desc are turned into strings
            // here, so a count of 20 becomes "20" and a desc of true becomes "true".
            Map<String, Object> rv = new HashMap<String, Object>();
            if (null != getCount()) {
                rv.put("n", String.valueOf(getCount()));
            }
            if (null != getPage()) {
                rv.put("p", getPage());
            }
            if (null != getOrder()) {
                rv.put("o", getOrder());
            }
            if (null != getDesc()) {
                rv.put("d", String.valueOf(getDesc()));
            }
            return rv;
        }

        public Boolean getDesc() {
            return desc;
        }

        public Integer getCount() {
            return count;
        }

        public String getOrder() {
            return order;
        }

        public String getPage() {
            return page;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

    public static String buildUrl() {
        return AppConfig.getApiUrl() + "/api/selected-background-images";
    }

    public static SelectedBackgroundImagesRequest create(Context context,
            Params params, Response.Listener<BackgroundImagesResponse> listener,
            Response.ErrorListener errorListener) {
        // A null params argument falls back to an empty Params, so the URL carries no paging or
        // sort keys.
        if (null == params) {
            params = new Params();
        }
        String strParams = ApiRequest.toQueryString(params.toMap());

        // Requests made through create never have a chained request.
        return new SelectedBackgroundImagesRequest(context,
                buildUrl() + strParams, listener, errorListener, null);
    }

    protected SelectedBackgroundImagesRequest(Context context, String url,
            Response.Listener<BackgroundImagesResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, url, listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<BackgroundImagesResponse> getResponseClass() {
        return BackgroundImagesResponse.class;
    }

}
