/*
 * GET request for the excluded-users list. create turns optional ExcludedUsersParams into a query
 * string and adds it to the base URL. The reply is decoded into ExcludedUsersResponse. Count and
 * request time go out as text, and fields left null are not sent.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ExcludedUsersResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class ExcludedUsersRequest extends GetRequest<ExcludedUsersResponse> {
	/**
	 * Protected, so outside callers use create.
	 */
	protected ExcludedUsersRequest(Context context, String url, Response.Listener<ExcludedUsersResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override protected Class<ExcludedUsersResponse> getResponseClass() { return ExcludedUsersResponse.class; }

	public static String getBaseUrl() {
		return AppConfig.getApiUrl() + "/api/excluded-users";
	}

	public static ExcludedUsersRequest create(Context context, ExcludedUsersParams params, Response.Listener<ExcludedUsersResponse> listener, Response.ErrorListener errorListener) {
		// Null params behave like an empty set, so the URL is the base URL alone.
		if(params == null) {
			params = new ExcludedUsersParams();
		}
		String query = ApiRequest.toQueryString(params.toMap());
		return new ExcludedUsersRequest(context, getBaseUrl() + query, listener, errorListener, null);
	}

	public static class ExcludedUsersParams extends ApiRequest.BaseParams {
		private Integer count;
		private String order;
		private String direction;
		private String page;
		private Long requestTime;

		public String getDirection() {
			return direction;
		}

		public Integer getCount() {
			return count;
		}

		public String getOrder() {
			return order;
		}

		public String getPage() {
			return page;
		}

		public Long getRequestTime() {
			return requestTime;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public void setRequestTime(Long requestTime) {
			this.requestTime = requestTime;
		}

		/**
		 * Keys are "n", "o", "d", "p" and "rt". count and requestTime are turned into strings
		 * before encoding. For example, count 20 and requestTime 1500 give "n=20" and "rt=1500".
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> params = new HashMap<>();
			if(getCount() != null) {
				params.put("n", String.valueOf(getCount()));
			}
			if(getOrder() != null) {
				params.put("o", getOrder());
			}
			if(getDirection() != null) {
				params.put("d", getDirection());
			}
			if(getPage() != null) {
				params.put("p", getPage());
			}
			if(getRequestTime() != null) {
				params.put("rt", String.valueOf(getRequestTime()));
			}

			return params;
		}
	}
}
