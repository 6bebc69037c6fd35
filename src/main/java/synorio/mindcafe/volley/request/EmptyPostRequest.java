/*
 * Sends a PUT with no parameters of its own to a caller-supplied URL and parses the reply as a
 * SaveStatusResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.volley.response.SaveStatusResponse;

import com.android.volley.Response;

public class EmptyPostRequest extends ApiRequest<SaveStatusResponse> {
    public EmptyPostRequest(Context context,
                            String url,
                            Response.Listener<SaveStatusResponse> listener,
                            Response.ErrorListener errorListener) {
        // The parent request is always null, since this constructor does not take one.
        super(context,
                Method.PUT,
                url,
                listener,
                errorListener,
                null);
    }

    @Override
    protected Class<SaveStatusResponse> getResponseClass() {
        return SaveStatusResponse.class;
    }
}
