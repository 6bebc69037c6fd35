/*
 * Requests the member's auth status with a GET to the me endpoint and parses the reply as an
 * AuthStatusResponse. create turns an optional MeParams into a query string through
 * ApiRequest.toQueryString and appends it to buildUrl. The public constructor instead accepts any
 * ready URL along with a parent request.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.AuthStatusResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class MeRequest extends GetRequest<AuthStatusResponse> {
    public MeRequest(Context context, String url, Response.Listener<AuthStatusResponse> listener,
                     Response.ErrorListener errorListener,
                     ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<AuthStatusResponse> getResponseClass() {
        return AuthStatusResponse.class;
    }

    public static MeRequest create(Context context, MeParams params,
                                   Response.Listener<AuthStatusResponse> listener,
                                   Response.ErrorListener errorListener) {
        // A null params becomes an empty MeParams, so the query then carries neither token nor
        // strict.
        if (params == null) {
            params = new MeParams();
        }
        String queryString = ApiRequest.toQueryString(params.toMap());
        return new MeRequest(context, buildUrl() + queryString, listener, errorListener, null);
    }

    public static String buildUrl() {
        return AppConfig.buildApiUrl(true) + "/api/me";
    }

    /**
     * Holds an optional token and strict flag, and each is added to the map only when set. Because
     * strict is a Boolean, an explicit false is still sent, while null leaves the key out.
     */
    public static class MeParams extends ApiRequest.BaseParams {
        private String token;
        private Boolean strict;

        @Override
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            if (getToken() != null) {
                map.put("token", getToken());
            }
            if (getStrict() != null) {
                map.put("strict", getStrict());
            }
            return map;
        }

        public Boolean getStrict() {
            return strict;
        }

        public String getToken() {
            return token;
        }

        public void setStrict(Boolean strict) {
            this.strict = strict;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
