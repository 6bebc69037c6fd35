/*
 * GET request for counselor schedules. create turns optional parameters into a query string, adds
 * it to the base URL and builds a request with no parent. The reply is decoded into
 * CounselorScheduleResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CounselorScheduleResponse;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class CounselorSimpleScheduleRequest extends GetRequest<CounselorScheduleResponse> {
	/**
	 * Protected, so callers outside the package go through create.
	 */
	protected CounselorSimpleScheduleRequest(Context context, String url, Response.Listener<CounselorScheduleResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<CounselorScheduleResponse> getResponseClass() {
		return CounselorScheduleResponse.class;
	}

	public static String getBaseUrl() {
		return AppConfig.getApiUrl() + "/api/counselor-simple-schedules";
	}

	public static CounselorSimpleScheduleRequest create(Context context, CounselorSimpleScheduleParams params, Response.Listener<CounselorScheduleResponse> listener, Response.ErrorListener errorListener) {
		// With null params the map is empty, the query is "", and the URL is the base URL alone.
		if(params == null) {
			params = new CounselorSimpleScheduleParams();
		}
		String query = ApiRequest.toQueryString(params.toMap());
		return new CounselorSimpleScheduleRequest(context, getBaseUrl() + query, listener, errorListener, null);
	}

	public static class CounselorSimpleScheduleParams extends ApiRequest.BaseParams {
		public String getCids() {
			return cids;
		}

		public void setCids(String cids) {
			this.cids = cids;
		}

		public Integer getStart() {
			return start;
		}

		public Integer getCount() {
			return count;
		}

		private String cids;
		private Integer start;
		private Integer count;

		/**
		 * Only non-null fields are sent: cids as "cids", start as "s" and count as "n". For
		 * example, cids "3,7" and count 5 give "cids=3%2C7" and "n=5", joined in HashMap order.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> params = new HashMap<>();
			if(getCids() != null) {
				params.put("cids", getCids());
			}
			if(getStart() != null) {
				params.put("s", getStart());
			}
			if(getCount() != null) {
				params.put("n", getCount());
			}

			return params;
		}
	}
}
