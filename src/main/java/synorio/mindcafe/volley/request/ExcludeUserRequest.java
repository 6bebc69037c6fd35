/*
 * Posts a single user id to the exclude-user endpoint and parses the reply as a VoidResponse; the
 * id is held in a final field from construction until getParams builds the form map.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.VoidResponse;

import java.util.HashMap;
import java.util.Map;

public class ExcludeUserRequest extends PostRequest<VoidResponse> {
    private final String userId;

    public ExcludeUserRequest(Context context, String userId, Response.Listener<VoidResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/api/exclude-user", listener,
                errorListener, chainedRequest);
        this.userId = userId;
    }

    @Override
    protected Class<VoidResponse> getResponseClass() {
        return VoidResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();
        // A null id yields an empty map instead of a user_id entry holding null.
        if (null != userId) {
            rv.put("user_id", userId);
        }
        return rv;
    }
}
