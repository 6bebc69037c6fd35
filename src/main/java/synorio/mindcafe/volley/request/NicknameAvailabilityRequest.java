/*
 * Posts a nickname as a form parameter to the nickname-availability endpoint and parses the reply
 * as NoDataResponseG. The nickname is fixed at construction and read back in getParams.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseG;

import java.util.HashMap;
import java.util.Map;

public class NicknameAvailabilityRequest extends PostRequest<NoDataResponseG> {
    private final String nickname;

    public NicknameAvailabilityRequest(Context context, String nickname, Response.Listener<NoDataResponseG> listener, Response.ErrorListener errorListener, ApiRequest<?> parentRequest) {
        super(context, AppConfig.getApiUrl() + "/api/test-nickname-availability", listener, errorListener, parentRequest);
        this.nickname = nickname;
    }

    @Override
    protected Class<NoDataResponseG> getResponseClass() {
        return NoDataResponseG.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // A null nickname leaves the parameter map empty, so the request then carries no nickname
        // field.
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        return params;
    }
}
