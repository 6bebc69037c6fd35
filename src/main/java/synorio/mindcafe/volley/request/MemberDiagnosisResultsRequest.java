/*
 * Fetches the members diagnoses results resource with a fixed GET URL built from the configured
 * API base, and parses the reply as an OpenDayApplyResponse, the type returned by
 * getResponseClass; it adds no query parameters and is marked deprecated.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.OpenDayApplyResponse;

@Deprecated
public class MemberDiagnosisResultsRequest extends GetRequest<OpenDayApplyResponse> {

    public MemberDiagnosisResultsRequest(Context context,
            Response.Listener<OpenDayApplyResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/v1/members/diagnoses/results", listener,
                errorListener, chainedRequest);
    }

    @Override
    protected Class<OpenDayApplyResponse> getResponseClass() {
        return OpenDayApplyResponse.class;
    }

}
