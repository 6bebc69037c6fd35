/*
 * Issues a GET to the latest finding-me questionnaire endpoint and parses the reply as a
 * QuestionnaireAssociationResponse. create is the entry point. It builds the URL from the private
 * buildUrl plus the query string of a LatestQuestionnaireParams, whose map is always empty, and
 * passes no parent request.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.QuestionnaireAssociationResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class LatestQuestionnaireRequest extends GetRequest<QuestionnaireAssociationResponse> {

    protected LatestQuestionnaireRequest(Context context,
                                      String url,
                                      Response.Listener<QuestionnaireAssociationResponse> listener,
                                      Response.ErrorListener errorListener,
                                      ApiRequest<?> parentRequest) {
        super(context, url, listener, errorListener, parentRequest);
    }

    @Override
    protected Class<QuestionnaireAssociationResponse> getResponseClass() {
        return QuestionnaireAssociationResponse.class;
    }

    public static LatestQuestionnaireRequest create(Context context,
                                              LatestQuestionnaireParams params,
                                              Response.Listener<QuestionnaireAssociationResponse> listener,
                                              Response.ErrorListener errorListener) {

        // A null params is swapped for a new one only so that toMap can be called. The result is
        // the same either way, because toMap ignores the instance.
        if (params == null) {
            params = new LatestQuestionnaireParams();
        }
        String queryString = ApiRequest.toQueryString(params.toMap());
        return new LatestQuestionnaireRequest(context, buildUrl() + queryString, listener, errorListener, null);
    }

    private static String buildUrl() {
        return AppConfig.getApiUrl() + "/api/latest-finding-me-questionnaire";
    }

    /**
     * Has no fields and returns a new empty map on each call, so the query string contributes no
     * parameters.
     */
    public static class LatestQuestionnaireParams extends ApiRequest.BaseParams {
        @Override
        public Map<String, Object> toMap() {
            return new HashMap<>();
        }
    }
}
