/*
 * Fetches the members diagnoses resource with a GET against the configured API base URL and parses
 * the reply as a QuestionnaireResponse; it takes no parameters, so every instance hits the same
 * URL, and the class is deprecated.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.QuestionnaireResponse;

@Deprecated
public class MemberDiagnosesRequest extends GetRequest<QuestionnaireResponse> {

    public MemberDiagnosesRequest(Context context, Response.Listener<QuestionnaireResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/v1/members/diagnoses",
                listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<QuestionnaireResponse> getResponseClass() {
        return QuestionnaireResponse.class;
    }

}
