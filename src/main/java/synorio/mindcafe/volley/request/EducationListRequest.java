/*
 * GET request for education items. create maps the optional EducationListParams to short query
 * keys through toQueryString and adds the result to the base URL. The reply is decoded into
 * EducationListResponse. Fields left null are not sent, so a fresh params object asks for the base
 * URL alone.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.EducationListResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class EducationListRequest extends GetRequest<EducationListResponse> {
	@Override protected Class<EducationListResponse> getResponseClass() { return EducationListResponse.class; }

	/**
	 * Protected, so callers outside the package build instances through create.
	 */
	protected EducationListRequest(Context context, String url, Response.Listener<EducationListResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	public static String getBaseUrl() {
		return AppConfig.getApiUrl() + "/api/educations";
	}

	public static EducationListRequest create(Context context, EducationListParams params, Response.Listener<EducationListResponse> listener, Response.ErrorListener errorListener) {
		// A null params object is treated as an empty one, so the query string is "".
		if(params == null) {
			params = new EducationListParams();
		}
		String query = ApiRequest.toQueryString(params.toMap());
		return new EducationListRequest(context, getBaseUrl() + query, listener, errorListener, null);
	}

	/**
	 * Each field below is sent under the short key noted beside it, and only when it is not null.
	 */
	public static class EducationListParams extends ApiRequest.BaseParams {
		private String ids;            // 'ids'
		private String uids;           // 'uids'

		public String getUids() {
			return uids;
		}
		public void setUids(String uids) {
			this.uids = uids;
		}

		private Integer start;         // 's'
		private Integer order;         // 'o'
		private Boolean descending;    // 'd'
		private String page;           // 'p'
		private Integer resultType;    // 'rt'
		private Integer lastSyncTime;  // 'lsut'
		private Integer count;         // 'n'

		public String getIds() {
			return ids;
		}

		public Integer getStart() {
			return start;
		}

		public Integer getOrder() {
			return order;
		}

		public Boolean isDescending() {
			return descending;
		}

		public String getPage() {
			return page;
		}

		public Integer getResultType() {
			return resultType;
		}

		public Integer getLastSyncTime() {
			return lastSyncTime;
		}

		public Integer getCount() {
			return count;
		}

		/**
		 * Integer, Boolean and String values all pass toQueryString's scalar check. For example,
		 * descending true, count 20 and ids "4,9" give "d=true", "n=20" and "ids=4%2C9", joined in
		 * HashMap order.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> params = new HashMap<>();
			if(getIds() != null) {
				params.put("ids", getIds());
			}
			if(getUids() != null) {
				params.put("uids", getUids());
			}
			if(getStart() != null) {
				params.put("s", getStart());
			}
			if(getOrder() != null) {
				params.put("o", getOrder());
			}
			if(isDescending() != null) {
				params.put("d", isDescending());
			}
			if(getPage() != null) {
				params.put("p", getPage());
			}
			if(getResultType() != null) {
				params.put("rt", getResultType());
			}
			if(getLastSyncTime() != null) {
				params.put("lsut", getLastSyncTime());
			}
			if(getCount() != null) {
				// Reads the field directly, which gives the same value as getCount().
				params.put("n", count);
			}

			return params;
		}
	}
}
