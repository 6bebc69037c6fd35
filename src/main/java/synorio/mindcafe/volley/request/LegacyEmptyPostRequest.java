/*
 * Sends a PUT with no parameters of its own to a caller-supplied URL and parses the reply as a
 * DayResultsResponse. The class is marked deprecated.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.volley.response.DayResultsResponse;

import com.android.volley.Response;

@Deprecated
public class LegacyEmptyPostRequest extends ApiRequest<DayResultsResponse> {
    public LegacyEmptyPostRequest(Context context,
                                 String url,
                                 Response.Listener<DayResultsResponse> listener,
                                 Response.ErrorListener errorListener,
                                 ApiRequest<?> parentRequest) {
        // Unlike EmptyPostRequest, this constructor forwards a parent request given by the caller.
        super(context,
                Method.PUT,
                url,
                listener,
                errorListener,
                parentRequest);
    }

    @Override
    protected Class<DayResultsResponse> getResponseClass() {
        return DayResultsResponse.class;
    }

}
