/*
 * Builds a GET request for the banner list. newBannerRequest turns a BannerQuery into a query
 * string with toQueryString, appends it to the banners endpoint and hands the URL to GetRequest.
 * getResponseClass tells GetRequest to parse replies as BannerListResponse. A null query is
 * replaced by an empty one, so toMap is never called on null.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.BannerListResponse;

import java.util.HashMap;
import java.util.Map;

public class BannerRequest extends GetRequest<BannerListResponse> {

	/**
	 * Protected, so callers go through newBannerRequest, which always passes a null parent.
	 */
	protected BannerRequest(Context context, String url,
			Listener<BannerListResponse> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<BannerListResponse> getResponseClass() {
		return BannerListResponse.class;
	}

	/**
	 * Read from AppConfig.getApiUrl() on every call, so each new request uses whatever API base is
	 * configured at that moment.
	 */
	public static String getBannersUrl() {
		return AppConfig.getApiUrl() + "/api/banners";
	}

	public static BannerRequest newBannerRequest(Context context,
			BannerQuery params, Listener<BannerListResponse> listener,
			ErrorListener errorListener) {

		if (params == null) {
			params = new BannerQuery();
		}

		String query = toQueryString(params.toMap());
		return new BannerRequest(context, getBannersUrl() + query, listener,
				errorListener, null);
	}

	public static class BannerQuery extends BaseParams {

		private Integer appId;
		private Integer count;
		private Integer height;
		private String[] excludes;
		private Integer width;

		/**
		 * Only non-null fields go in, under short keys: appId as app, excludes as ex, count as n,
		 * width as w, height as h. The excludes array is stored as the array itself, and
		 * toQueryString decides how it is written out.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();

			if (getAppId() != null) {
				map.put("app", getAppId());
			}

			if (getExcludes() != null) {
				map.put("ex", getExcludes());
			}

			if (getCount() != null) {
				map.put("n", getCount());
			}

			if (getWidth() != null) {
				map.put("w", getWidth());
			}

			if (getHeight() != null) {
				map.put("h", getHeight());
			}

			return map;
		}

		public Integer getAppId() {
			return appId;
		}

		public String[] getExcludes() {
			return excludes;
		}

		public Integer getHeight() {
			return height;
		}

		public Integer getCount() {
			return count;
		}

		public Integer getWidth() {
			return width;
		}

		public void setAppId(Integer appId) {
			this.appId = appId;
		}

		public void setExcludes(String[] excludes) {
			this.excludes = excludes;
		}

	}

}
