/*
 * Posts an email address to the members find-password endpoint and reads the reply as a
 * RegisterStatusResponse; the address is stored at construction and emitted later by getParams.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.RegisterStatusResponse;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordRequest extends PostRequest<RegisterStatusResponse> {
    private final String email;

    public FindPasswordRequest(Context context, String email,
            Response.Listener<RegisterStatusResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/v1/members/find_pwd", listener,
                errorListener, chainedRequest);
        this.email = email;
    }

    @Override
    protected Class<RegisterStatusResponse> getResponseClass() {
        return RegisterStatusResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Only a non-null email is sent, under the key email; with a null address the map is empty
        // and the post carries no fields.
        if (null != email) {
            rv.put("email", email);
        }
        return rv;
    }
}
