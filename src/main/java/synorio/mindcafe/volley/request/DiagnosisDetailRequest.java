/*
 * POST request to a fixed diagnosis-detail endpoint. It adds no body parameters of its own and
 * decodes the reply into ErrorStatusResponse. Headers come from PostRequest and ApiRequest.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ErrorStatusResponse;

import com.android.volley.Response;

@Deprecated
public class DiagnosisDetailRequest extends PostRequest<ErrorStatusResponse> {
	public DiagnosisDetailRequest(Context context, Response.Listener<ErrorStatusResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, AppConfig.getApiUrl() + "/v1/members/diagnoses/results/detail", listener, errorListener, parent);
	}

	@Override protected Class<ErrorStatusResponse> getResponseClass() { return ErrorStatusResponse.class; }
}
