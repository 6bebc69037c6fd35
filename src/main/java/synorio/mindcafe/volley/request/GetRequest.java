/*
 * Fixes the HTTP method to GET. Subclasses carry their parameters in the URL they pass in.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

public abstract class GetRequest<T> extends ApiRequest<T> {
	protected GetRequest(Context context, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, Method.GET, url, listener, errorListener, parent);
	}
}
