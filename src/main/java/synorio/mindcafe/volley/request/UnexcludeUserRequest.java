/*
 * POSTs a user id to the unexclude-user endpoint, with the reply parsed as NoDataResponseC. The id
 * is fixed at construction and sent as user_id.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseC;

import java.util.HashMap;
import java.util.Map;

public class UnexcludeUserRequest extends PostRequest<NoDataResponseC> {

	private final String userId;

	public UnexcludeUserRequest(Context context, String userId,
			Response.Listener<NoDataResponseC> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, AppConfig.getApiUrl() + "/api/unexclude-user", listener,
				errorListener, parent);
		this.userId = userId;
	}

	@Override
	protected Class<NoDataResponseC> getResponseClass() {
		return NoDataResponseC.class;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		// A null userId yields an empty parameter map.
		if (userId != null) {
			params.put("user_id", userId);
		}
		return params;
	}

}
