/*
 * Wraps a PUT to a caller-supplied URL whose reply is decoded as ErrorStatusResponse2. It adds no
 * parameters of its own and passes the parent request to ApiRequest as given.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.volley.response.ErrorStatusResponse2;

@Deprecated
public class LegacyRequest extends ApiRequest<ErrorStatusResponse2> {

    public LegacyRequest(Context context, String url, com.android.volley.Response.Listener<ErrorStatusResponse2> listener,
                               com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> parentRequest) {
        super(context, Method.PUT, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<ErrorStatusResponse2> getResponseClass() {
        return ErrorStatusResponse2.class;
    }
}
