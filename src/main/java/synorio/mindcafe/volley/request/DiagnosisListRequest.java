/*
 * POST request to a fixed diagnoses endpoint. It sends no body parameters and decodes the reply
 * into DiagnosisResponse, using the headers that PostRequest inherits from ApiRequest.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.DiagnosisResponse;

import com.android.volley.Response;

@Deprecated
public class DiagnosisListRequest extends PostRequest<DiagnosisResponse> {
	@Override
	protected Class<DiagnosisResponse> getResponseClass() {
		return DiagnosisResponse.class;
	}

	public DiagnosisListRequest(Context context, Response.Listener<DiagnosisResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, AppConfig.getApiUrl() + "/v1/members/diagnoses", listener, errorListener, parent);
	}
}
