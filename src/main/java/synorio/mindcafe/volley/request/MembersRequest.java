/*
 * Deprecated GET request for the members path under the API base URL whose reply is decoded as a
 * DiagnosisSelectionResponse; it takes no parameters, and its URL is fixed at construction.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.DiagnosisSelectionResponse;

@Deprecated
public class MembersRequest extends GetRequest<DiagnosisSelectionResponse> {

    /**
     * Constructor
     *
     * @param context       Context
     * @param listener      Response.Listener
     * @param errorListener Response.Error
     * @param parentTag     ParentTag('/api')
     */
    public MembersRequest(Context context, Response.Listener<DiagnosisSelectionResponse>
                                  listener, Response.ErrorListener errorListener,
                          ApiRequest<?> parentTag) {
        // Unlike the factory-based GET requests, no query string is appended here.
        super(context, AppConfig.getApiUrl() + "/v1/members", listener, errorListener, parentTag);
    }

    @Override
    protected Class<DiagnosisSelectionResponse> getResponseClass() {
        return DiagnosisSelectionResponse.class;
    }
}
