/*
 * GET request, marked deprecated, for a caller-supplied URL whose reply is parsed as a
 * FollowListResponse. It adds nothing beyond choosing that response class.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.volley.response.FollowListResponse;

import com.android.volley.Response;

@Deprecated
public class DeprecatedBaseRequest extends GetRequest<FollowListResponse> {
    public DeprecatedBaseRequest(Context context,
                                 String url,
                                 Response.Listener<FollowListResponse> listener,
                                 Response.ErrorListener errorListener,
                                 ApiRequest<?> parentRequest) {
        // The URL is passed through unchanged, so any query string must already be on it.
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<FollowListResponse> getResponseClass() {
        return FollowListResponse.class;
    }
}
