/*
 * Base class for the app's Volley requests; each subclass names the class that Gson decodes the
 * reply into. The constructor links the listener, which must be a BaseApiHandler, back to the
 * request. getHeaders sends JSON accept, the stored cookie, gzip and app-info headers.
 * parseNetworkResponse first saves any Set-Cookie header, then decodes the body, gunzipping it
 * when needed. GET subclasses build their URL with toQueryString, and addToQueue sends the request
 * through RequestQueueHolder.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;
import android.os.Build;

import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.BaseApiHandler;
import synorio.mindcafe.volley.queue.RequestQueueHolder;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

abstract public class ApiRequest<T> extends Request<T> {
	/**
	 * Optional request this one was made from. The static factories in this document pass null.
	 */
	private ApiRequest<?> parent;
	private Response.Listener<T> listener;
	/**
	 * Each subclass returns the class the response body is decoded into.
	 */
	abstract protected Class<T> getResponseClass();
	private boolean cacheable = true;
	/**
	 * getUrl returns this field, so calling setUrl after construction changes the URL Volley
	 * reads.
	 */
	private String url;
	private Context context;

	/**
	 * The listener is cast to BaseApiHandler and given this request, so a null listener throws
	 * NullPointerException and any other listener type throws ClassCastException.
	 */
	public ApiRequest(Context context, int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(method, url, errorListener);
		this.context = context;
		this.listener = listener;
		setUrl(url);
		setParent(parent);

		((BaseApiHandler)this.listener).setRequest((ApiRequest<Object>) this);
	}

	/**
	 * The base toMap returns an empty map, which toQueryString turns into "", so the URL is just
	 * the base URL.
	 */
	public static class BaseParams {
		public Map<String, Object> toMap() {
			return new HashMap<>();
		}
	}

	/**
	 * Builds "?k=v&k2=v2" in the map's iteration order. Values are URL-encoded as UTF-8 and keys
	 * are not. For example, {n=10, p="a b"} gives "?n=10&p=a+b" or "?p=a+b&n=10", since HashMap
	 * order is not fixed. An empty map gives "".
	 */
	public static String toQueryString(Map<String, Object> params) throws IllegalArgumentException {
		StringBuilder query = new StringBuilder();
		// True until a key is kept; decides between "?" and "&".
		boolean hasParams = true;
		for(String key : params.keySet()) {
			// Length before this key, so a key that fails can be cut back out.
			int start = query.length();
			if(hasParams) {
				query.append("?");
				hasParams = false;
			} else {
				query.append("&");
			}

			try {
				Object value = params.get(key);
				if(value instanceof Collection) {
					// Multi-value parameter: the key is repeated for each value
					Collection<?> values = (Collection<?>) value;
					int idx = 0;
					for(Object subValue : values) {
						if(!(subValue instanceof String)) {
							throw new IllegalStateException("Multi-value parameters only accept string values(in Collection<?>)");
						}
						query.append(key + "=" + URLEncoder.encode(String.valueOf(subValue), "UTF-8"));
						// A separator goes only between values. For example, ids=["a","b"] gives
						// "ids=a&ids=b".
						if(idx != values.size() - 1) {
							query.append("&");
						}
						idx++;
					}
				} else if(value instanceof String[]) {
					String[] values = (String[]) value;
					int idx = 0;
					for(String subValue : values) {
						// Only a null element fails this check, and that drops the whole key.
						if(!(subValue instanceof String)) {
							throw new IllegalStateException("Multi-value parameters only accept string values(in String[])");
						}
						query.append(key + "=" + URLEncoder.encode(String.valueOf(subValue), "UTF-8"));
						if(idx != values.length - 1) {
							query.append("&");
						}
						idx++;
					}
				} else if(value instanceof String || value instanceof Integer || value instanceof Boolean || value instanceof Long) {
					query.append(key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} else {
					throw new IllegalStateException("Unsupported parameter type");
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				// The key is dropped with its separator, so the URL stays well-formed.
				query.setLength(start);
				// If the dropped key came first (start 0), the next key must open with "?" again.
				hasParams = start == 0;
			}
		}
		return query.toString();
	}


	@Override
	public String getUrl() {
		return url;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Gson gson = new Gson();

		JsonReader reader = null;
		T result = null;
		try {
			if(response.headers.get("Set-Cookie") != null) {
				UserProperties.setCookie(context, response.headers.get("Set-Cookie"));
			}

			if("gzip".equalsIgnoreCase(response.headers.get("Content-Encoding"))) {
				if(response.headers.get("Content-Encoding").equalsIgnoreCase("gzip")) {
					GZIPInputStream gstream = new GZIPInputStream(new ByteArrayInputStream(response.data));
					reader = new JsonReader(new InputStreamReader(gstream));
					// Lenient mode lets the reader accept JSON that strict parsing would reject.
					reader.setLenient(true);
					result = gson.fromJson(reader, getResponseClass());
				}
			} else {
				// Without gzip Content-Encoding, the body is decoded with the charset from the headers.
				result = gson.fromJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers)), getResponseClass());
			}
			// Cache metadata comes from the response headers. An empty body gives a null result.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException exception) {
			// Charset, JSON and gzip-stream failures all reach the error listener as ParseError.
			return Response.error(new ParseError(exception));
		} catch (JsonSyntaxException exception) {
			return Response.error(new ParseError(exception));
		} catch (IOException exception) {
			return Response.error(new ParseError(exception));
		} finally {
			// Closing the reader also closes the gzip stream under it. The plain-string branch
			// opens no reader.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		if(listener != null)
			listener.onResponse(response);
	}

	public void addToQueue() {
		// Queued through the RequestQueueHolder singleton, which is looked up with this request's
		// context.
		RequestQueueHolder.getInstance(getContext()).addToRequestQueue(this);
	}

	public Context getContext() {
		return context;
	}

	public ApiRequest<?> getParent() {
		return parent;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public <A> void setParent(ApiRequest<A> parent) {
		this.parent = parent;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A new map is built on every call, so a cookie saved from one response is sent with the next
	 * request.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();

		// Add accept application/json request header
		params.put("Accept", "application/json;charset=UTF-8");

		// Set cookie from preference
		String cookie = UserProperties.getUserCookie(context);
		// When no cookie is stored, no Cookie header is sent.
		if(cookie != null) {
			params.put("Cookie", cookie);
		}

		// Matches the gzip branch of parseNetworkResponse.
		params.put("Accept-Encoding", "gzip");

		// Joins "android/", the device SDK level and a fixed suffix. On SDK 30 this gives
		// "android/30/3.6.2".
		String token = "android/" + Build.VERSION.SDK_INT + "/3.6.2";
		params.put("MINDCAFE-APP-INFO", token);

		return params;
	}
}
