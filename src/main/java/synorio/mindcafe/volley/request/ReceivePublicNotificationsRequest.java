/*
 * GETs the public notifications endpoint and parses the reply as a PublicNotificationsResponse.
 * create builds the URL from buildUrl plus the query string of a PublicNotificationsParams, whose
 * map is always empty, and attaches no parent request. The class also reports itself as not
 * cacheable.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.PublicNotificationsResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class ReceivePublicNotificationsRequest extends GetRequest<PublicNotificationsResponse> {

    protected ReceivePublicNotificationsRequest(Context context,
                                             String url,
                                             Response.Listener<PublicNotificationsResponse> listener,
                                             Response.ErrorListener errorListener,
                                             ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<PublicNotificationsResponse> getResponseClass() {
        return PublicNotificationsResponse.class;
    }

    /**
     * Returns false on every call, overriding what the base class reports. Any base logic that
     * checks isCacheable therefore treats this request as one not to cache.
     */
    @Override
    public boolean isCacheable() {
        return false;
    }

    public static ReceivePublicNotificationsRequest create(Context context,
                                                     PublicNotificationsParams params,
                                                     Response.Listener<PublicNotificationsResponse> listener,
                                                     Response.ErrorListener errorListener) {

        // A null params becomes a new empty one. Since toMap never adds entries, the query string
        // is the same whether or not params was passed.
        if (params == null) {
            params = new PublicNotificationsParams();
        }
        String queryString = ApiRequest.toQueryString(params.toMap());
        return new ReceivePublicNotificationsRequest(context, buildUrl() + queryString, listener, errorListener, null);
    }


    public static String buildUrl() {
        return AppConfig.buildApiUrl(true) + "/api/receive-public-notifications";
    }

    public static class PublicNotificationsParams extends ApiRequest.BaseParams {

        public PublicNotificationsParams() {
        }

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            return map;
        }
    }
}
