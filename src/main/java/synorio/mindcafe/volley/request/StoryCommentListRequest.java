/*
 * Builds a GET request for the story-comments feed, with replies parsed as
 * StoryCommentFeedResponse. newStoryCommentListRequest converts an optional StoryCommentListQuery
 * to a query string with toQueryString and appends it to the endpoint. The query holds story ids,
 * recommended-user ids and paging and range filters, and only the ones that are set are sent.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.StoryCommentFeedResponse;

import java.util.HashMap;
import java.util.Map;

public class StoryCommentListRequest extends
		GetRequest<StoryCommentFeedResponse> {

	protected StoryCommentListRequest(Context context, String url,
			Listener listener, ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<StoryCommentFeedResponse> getResponseClass() {
		return StoryCommentFeedResponse.class;
	}

	public static String getStoryCommentsUrl() {
		return AppConfig.getApiUrl() + "/api/story-comments";
	}

	/**
	 * A null params becomes an empty query, so the URL is the endpoint plus whatever toQueryString
	 * returns for an empty map. The parent is always null.
	 */
	public static StoryCommentListRequest newStoryCommentListRequest(
			Context context, StoryCommentListQuery params,
			Listener<StoryCommentFeedResponse> listener,
			ErrorListener errorListener) {

		if (params == null) {
			params = new StoryCommentListQuery();
		}

		String query = toQueryString(params.toMap());
		return new StoryCommentListRequest(context, getStoryCommentsUrl()
				+ query, listener, errorListener, null);
	}

	public static class StoryCommentListQuery extends BaseParams {

		private Boolean detailed;
		private Integer order;
		private String page;
		private Long rangeType;
		/**
		 * Sent under ruids as the array itself.
		 */
		private String[] recommendUserIds;
		private Integer size;

		private String[] storyIds;

		private Boolean includeCount;

		/**
		 * Keys are sids, ruids, d, o, p, rt, n and coun. The arrays, page and rangeType go in
		 * unchanged, while detailed, order, size and includeCount go in through String.valueOf.
		 * For example, size 30 and detailed true give n="30" and d="true".
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();

			if (getStoryIds() != null) {
				// Reads the field directly rather than through the getter. It is the same value
				// the guard just checked.
				map.put("sids", storyIds);
			}

			if (getRecommendUserIds() != null) {
				map.put("ruids", getRecommendUserIds());
			}

			if (getDetailed() != null) {
				map.put("d", String.valueOf(getDetailed()));
			}

			if (getOrder() != null) {
				map.put("o", String.valueOf(getOrder()));
			}

			if (getPage() != null) {
				map.put("p", getPage());
			}

			if (getRangeType() != null) {
				map.put("rt", getRangeType());
			}

			if (getSize() != null) {
				map.put("n", String.valueOf(getSize()));
			}

			if (getIncludeCount() != null) {
				map.put("coun", String.valueOf(getIncludeCount()));
			}

			return map;
		}

		public Boolean getIncludeCount() {
			return includeCount;
		}

		public Boolean getDetailed() {
			return detailed;
		}

		public Integer getSize() {
			return size;
		}

		public Integer getOrder() {
			return order;
		}

		public String getPage() {
			return page;
		}

		public Long getRangeType() {
			return rangeType;
		}

		public String[] getRecommendUserIds() {
			return recommendUserIds;
		}

		public String[] getStoryIds() {
			return storyIds;
		}

		public void setIncludeCount(Boolean includeCount) {
			this.includeCount = includeCount;
		}

		public void setDetailed(Boolean detailed) {
			this.detailed = detailed;
		}

		public void setSize(Integer size) {
			this.size = size;
		}

		public void setPage(String page) {
			this.page = page;
		}

		public void setRangeType(Long rangeType) {
			this.rangeType = rangeType;
		}

		public void setRecommendUserIds(String[] recommendUserIds) {
			this.recommendUserIds = recommendUserIds;
		}

		public void setStoryIds(String[] storyIds) {
			this.storyIds = storyIds;
		}

	}

}
