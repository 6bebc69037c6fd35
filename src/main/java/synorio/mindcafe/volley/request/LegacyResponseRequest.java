/*
 * Issues a PUT to a caller-supplied URL and parses the reply as an ErrorResponse; it sends no
 * parameters of its own, and it is marked deprecated, so any use of it is flagged as deprecated.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.volley.response.ErrorResponse;

@Deprecated
public class LegacyResponseRequest extends ApiRequest<ErrorResponse> {

    public LegacyResponseRequest(Context context, String url, Response.Listener<ErrorResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, Method.PUT, url, listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<ErrorResponse> getResponseClass() {
        return ErrorResponse.class;
    }
}
