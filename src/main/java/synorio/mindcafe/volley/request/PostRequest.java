/*
 * Fixes the HTTP method to POST. It reuses ApiRequest's headers and leaves body parameters to
 * subclasses.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class PostRequest<T> extends ApiRequest<T> {
	public PostRequest(Context context, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, Method.POST, url, listener, errorListener, parent);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError  {
		Map<String, String> params = new HashMap<>();
		Map<String, String> baseParams = super.getHeaders();
		// Copies the inherited headers into a new map. A null or empty map from super gives an
		// empty map, not null.
		if(baseParams != null && baseParams.size() > 0) {
			params.putAll(baseParams);
		}
		return params;
	}
}
