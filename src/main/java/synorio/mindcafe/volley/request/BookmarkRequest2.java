/*
 * Builds a GET request for the bookmarks feed, with replies parsed as BookmarkFeedResponse.
 * newBookmarkRequest turns the optional BookmarkQuery into a query string with toQueryString and
 * appends it to the bookmarks endpoint. The query's setters fill nullable fields, and toMap sends
 * only the ones that were set.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.BookmarkFeedResponse;

import java.util.HashMap;
import java.util.Map;

public class BookmarkRequest2 extends GetRequest<BookmarkFeedResponse> {

	protected BookmarkRequest2(Context context, String url,
			Listener<BookmarkFeedResponse> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<BookmarkFeedResponse> getResponseClass() {
		return BookmarkFeedResponse.class;
	}

	public static String getBookmarksUrl() {
		return AppConfig.getApiUrl() + "/api/bookmarks";
	}

	/**
	 * A null params becomes an empty BookmarkQuery, whose map has no entries. The request is
	 * always created with a null parent.
	 */
	public static BookmarkRequest2 newBookmarkRequest(Context context,
			BookmarkQuery params, Listener<BookmarkFeedResponse> listener,
			ErrorListener errorListener) {

		if (params == null) {
			params = new BookmarkQuery();
		}

		String query = toQueryString(params.toMap());
		return new BookmarkRequest2(context, getBookmarksUrl() + query,
				listener, errorListener, null);
	}

	public static class BookmarkQuery extends BaseParams {

		private Integer count;

		private String page;

		/**
		 * Sent as rt. It is a Long, so callers can pass values past the int range.
		 */
		private Long rangeType;

		private Boolean contentInfo;

		/**
		 * Keys are n for count, rt for rangeType, p for page and c_info for contentInfo. Values
		 * are stored as their boxed objects, not as strings. For example, count 20 and page "abc"
		 * give the entries n=20 and p=abc, and the two unset fields are left out.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();

			if (getCount() != null) {
				map.put("n", getCount());
			}

			if (getRangeType() != null) {
				map.put("rt", getRangeType());
			}

			if (getPage() != null) {
				map.put("p", getPage());
			}

			if (getContentInfo() != null) {
				map.put("c_info", getContentInfo());
			}

			return map;
		}

		public Integer getCount() {
			return count;
		}

		public String getPage() {
			return page;
		}

		public Long getRangeType() {
			return rangeType;
		}

		public Boolean getContentInfo() {
			return contentInfo;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public void setRangeType(Long rangeType) {
			this.rangeType = rangeType;
		}

		public void setContentInfo(Boolean contentInfo) {
			this.contentInfo = contentInfo;
		}

	}

}
