/*
 * POSTs an email address to the test-email-availability endpoint, with the reply parsed as
 * NoDataResponseB. The address is captured at construction and supplied as the email parameter
 * when the request asks for its params.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseB;

import java.util.HashMap;
import java.util.Map;

public class EmailAvailabilityRequest extends PostRequest<NoDataResponseB> {

	private final String email;

	public EmailAvailabilityRequest(Context context, String email,
			Response.Listener<NoDataResponseB> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		// The base URL comes from AppConfig.buildApiUrl(true), not from getApiUrl() as in most
		// requests here.
		super(context, AppConfig.buildApiUrl(true)
				+ "/api/test-email-availability", listener, errorListener,
				parent);
		this.email = email;
	}

	@Override
	protected Class<NoDataResponseB> getResponseClass() {
		return NoDataResponseB.class;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// A null email leaves the map empty instead of putting a null value in it.
		if (email != null) {
			params.put("email", email);
		}
		return params;
	}

}
