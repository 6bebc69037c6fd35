/*
 * Builds a GET request for the /api/bgms list, with replies parsed as BgmListResponse.
 * newBgmRequest maps a BgmQuery to a query string with toQueryString and appends it to the URL
 * from getBgmsUrl. A null query is swapped for an empty BgmQuery before the map is built.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.BgmListResponse;

import java.util.HashMap;
import java.util.Map;

public class BgmRequest extends GetRequest<BgmListResponse> {

	protected BgmRequest(Context context, String url,
			Listener<BgmListResponse> listener, ErrorListener errorListener,
			ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<BgmListResponse> getResponseClass() {
		return BgmListResponse.class;
	}

	public static String getBgmsUrl() {
		return AppConfig.getApiUrl() + "/api/bgms";
	}

	/**
	 * Callers have no way to pass a parent here, so the request is always built with a null one.
	 */
	public static BgmRequest newBgmRequest(Context context, BgmQuery params,
			Listener<BgmListResponse> listener, ErrorListener errorListener) {

		if (params == null) {
			params = new BgmQuery();
		}

		String query = toQueryString(params.toMap());
		return new BgmRequest(context, getBgmsUrl() + query, listener,
				errorListener, null);
	}

	public static class BgmQuery extends BaseParams {

		private String ids;
		private String userName;
		private Integer type;

		/**
		 * Only non-null fields go in, keyed ids, t and un. For example, a query with only userName
		 * set yields the one-entry map {un=<userName>}.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();

			if (getIds() != null) {
				map.put("ids", getIds());
			}

			if (getType() != null) {
				map.put("t", getType());
			}

			if (getUserName() != null) {
				map.put("un", getUserName());
			}
			return map;
		}

		public String getIds() {
			return ids;
		}

		public Integer getType() {
			return type;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

	}

}
