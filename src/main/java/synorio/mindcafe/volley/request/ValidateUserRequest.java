/*
 * Posts a user id and a code to the validate-user endpoint and maps the reply to MeResponse. Both
 * values are captured at construction and become form parameters in getParams.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.MeResponse;

import java.util.HashMap;
import java.util.Map;

public class ValidateUserRequest extends PostRequest<MeResponse> {
    private final String userId;
    private final String code;

    public ValidateUserRequest(Context context, String userId, String code, Response.Listener<MeResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parentRequest) {
        // The base URL here comes from AppConfig.buildApiUrl(true), not from getApiUrl() as in the
        // other requests shown.
        super(context, AppConfig.buildApiUrl(true) + "/api/validate-user", listener, errorListener, parentRequest);
        this.userId = userId;
        this.code = code;
    }

    @Override
    protected Class<MeResponse> getResponseClass() {
        return MeResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // Each parameter is added only when it is non-null, so a missing id or code is left out
        // rather than sent empty.
        if (userId != null) {
            params.put("user_id", userId);
        }
        if (code != null) {
            params.put("code", code);
        }
        return params;
    }
}
