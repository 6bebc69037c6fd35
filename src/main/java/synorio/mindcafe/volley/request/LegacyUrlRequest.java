/*
 * Issues a GET to whatever URL the caller passes and parses the reply as a DailyPoetryResponse;
 * the URL is used unchanged, so any query string must already be part of it, and the class is
 * deprecated.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.volley.response.DailyPoetryResponse;

@Deprecated
public class LegacyUrlRequest extends GetRequest<DailyPoetryResponse> {

    public LegacyUrlRequest(Context context, String url, Response.Listener<DailyPoetryResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, url, listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<DailyPoetryResponse> getResponseClass() {
        return DailyPoetryResponse.class;
    }
}
