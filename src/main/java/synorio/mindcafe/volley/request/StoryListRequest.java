/*
 * Builds GET requests for the stories endpoint in three shapes: one story by id as a path suffix,
 * a filtered list as a query string from StoryQuery, or several stories by id as that query string
 * plus repeated ids parameters. StoryQuery holds optional filters, and its toMap turns the ones
 * that are set into short keys for the inherited toQueryString. Every factory passes a null
 * parent, and GetRequest parses replies as StoryFeedResponse.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.StoryFeedResponse;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StoryListRequest extends GetRequest<StoryFeedResponse> {

	/**
	 * Public, unlike most sibling requests, so a caller can build one for any prepared URL.
	 */
	public StoryListRequest(Context context, String url,
			Listener<StoryFeedResponse> listener, ErrorListener errorListener,
			ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<StoryFeedResponse> getResponseClass() {
		return StoryFeedResponse.class;
	}

	public static String getStoriesUrl() {
		return AppConfig.getApiUrl() + "/api/stories";
	}

	/**
	 * With a non-null storyId the URL is getStoriesUrl() + "/" + storyId, and the params are not
	 * appended even though their query string is still computed. Otherwise the URL is the endpoint
	 * plus the query string.
	 */
	public static StoryListRequest newStoryRequest(Context context,
			StoryQuery params, String storyId,
			Listener<StoryFeedResponse> listener, ErrorListener errorListener) {

		if (params == null) {
			params = new StoryQuery();
		}

		String query = toQueryString(params.toMap());
		if (storyId != null) {
			return new StoryListRequest(context, getStoriesUrl() + "/"
					+ storyId, listener, errorListener, null);
		}
		return new StoryListRequest(context, getStoriesUrl() + query, listener,
				errorListener, null);
	}

	/**
	 * storyIds must not be null, because the for-each loop below would throw a
	 * NullPointerException. An empty array adds no ids. Ids are appended without escaping.
	 */
	public static StoryListRequest newStoriesByIds(Context context,
			String[] storyIds, StoryQuery params,
			Listener<StoryFeedResponse> listener, ErrorListener errorListener) {

		if (params == null) {
			params = new StoryQuery();
		}
		Map<String, Object> map = params.toMap();
		String query = toQueryString(map);

		// Without other parameters only the first id opens the query string
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String storyId : storyIds) {
			// The map, not the query string, decides whether a "?" is still needed. Example: with
			// no params, ids {a, b} give ?ids=a&ids=b. With size 10 set, the suffix &ids=a&ids=b
			// follows whatever toQueryString returned.
			if (map.isEmpty()) {
				if (i == 0) {
					sb.append("?ids=");
				} else {
					sb.append("&ids=");
				}
				sb.append(storyId);
			} else {
				// When parameters exist, every id, the first included, is joined with "&", after
				// the query string that toQueryString built from the same map.
				sb.append("&ids=");
				sb.append(storyId);
			}
			++i;
		}
		String ids = sb.toString();
		return new StoryListRequest(context, getStoriesUrl() + query + ids,
				listener, errorListener, null);
	}

	public static class StoryQuery extends BaseParams {

		private String page;

		private Integer size;

		private String query;

		/**
		 * Sent under c as the collection itself, unless it is exactly {"all"}.
		 */
		private Collection<String> categories;

		private Boolean appPick;

		private Boolean peer;

		private Integer order;

		private Integer countLabel;

		private Boolean recommended;

		private Long rangeType;

		private String reviewVersion;

		private String resultPage;

		private String[] ruids;

		/**
		 * Still sent as sc whenever it is set.
		 */
		@Deprecated
		private Long score;

		private Boolean contentInfo;
		private Long recentUser;
		private Long rangeLimit;
		private String referrer;
		private String newEdition;

		public void setPage(String page) {
			this.page = page;
		}

		public void setPeer(Boolean peer) {
			this.peer = peer;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public void setRecommended(Boolean recommended) {
			this.recommended = recommended;
		}

		public void setResultPage(String resultPage) {
			this.resultPage = resultPage;
		}

		public void setRangeType(Long rangeType) {
			this.rangeType = rangeType;
		}

		public void setRuids(String[] ruids) {
			this.ruids = ruids;
		}

		public void setReviewVersion(String reviewVersion) {
			this.reviewVersion = reviewVersion;
		}

		public void setScore(Long score) {
			this.score = score;
		}

		public void setContentInfo(Boolean contentInfo) {
			this.contentInfo = contentInfo;
		}

		/**
		 * Only non-null fields appear. recommended is converted to a string, and every other value
		 * goes in as its object, leaving the formatting to toQueryString.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = new HashMap<String, Object>();

			if (getRuids() != null) {
				map.put("ruids", getRuids());
			}

			if (getPage() != null) {
				map.put("p", getPage());
			}

			if (getRangeType() != null) {
				map.put("rt", getRangeType());
			}

			if (getSize() != null) {
				map.put("n", getSize());
			}

			if (getQuery() != null) {
				map.put("q", getQuery());
			}

			if (getReviewVersion() != null) {
				map.put("rv", getReviewVersion());
			}

			if (getResultPage() != null) {
				map.put("rp", getResultPage());
			}

			if (getRecommended() != null) {
				map.put("rec", String.valueOf(getRecommended()));
			}

			// A collection holding exactly one element, "all", is left out, so no category filter
			// is sent. {"all", "news"} and an empty collection both fail that test and are still
			// sent under c.
			if (getCategories() != null) {
				if (!(getCategories().size() == 1 && getCategories().contains(
						"all"))) {
					map.put("c", getCategories());
				}
			}

			if (getCountLabel() != null) {
				map.put("counlb", getCountLabel());
			}

			if (getContentInfo() != null) {
				map.put("c_info", getContentInfo());
			}

			if (getOrder() != null) {
				map.put("o", getOrder());
			}

			if (getPeer() != null) {
				map.put("peer", getPeer());
			}

			if (getNewEdition() != null) {
				map.put("ne", getNewEdition());
			}

			if (getRangeLimit() != null) {
				map.put("rl", getRangeLimit());
			}

			if (getRecentUser() != null) {
				map.put("ru", getRecentUser());
			}

			if (getScore() != null) {
				map.put("sc", getScore());
			}

			if (getReferrer() != null) {
				map.put("ref", getReferrer());
			}

			if (getAppPick() != null) {
				map.put("app_pick", getAppPick());
			}

			return map;
		}

		public Boolean getAppPick() {
			return appPick;
		}

		public Collection<String> getCategories() {
			return categories;
		}

		public Integer getCountLabel() {
			return countLabel;
		}

		public Integer getSize() {
			return size;
		}

		public String getNewEdition() {
			return newEdition;
		}

		public Integer getOrder() {
			return order;
		}

		public String getPage() {
			return page;
		}

		public Boolean getPeer() {
			return peer;
		}

		public String getQuery() {
			return query;
		}

		public Boolean getRecommended() {
			return recommended;
		}

		public String getReferrer() {
			return referrer;
		}

		public Long getRangeLimit() {
			return rangeLimit;
		}

		public String getResultPage() {
			return resultPage;
		}

		public Long getRangeType() {
			return rangeType;
		}

		public Long getRecentUser() {
			return recentUser;
		}

		public String[] getRuids() {
			return ruids;
		}

		public String getReviewVersion() {
			return reviewVersion;
		}

		public Long getScore() {
			return score;
		}

		public Boolean getContentInfo() {
			return contentInfo;
		}

		public void setAppPick(Boolean appPick) {
			this.appPick = appPick;
		}

		public void setCategories(Collection<String> categories) {
			this.categories = categories;
		}

		public void setCountLabel(Integer countLabel) {
			this.countLabel = countLabel;
		}

		public void setSize(Integer size) {
			this.size = size;
		}

		public void setNewEdition(String newEdition) {
			this.newEdition = newEdition;
		}

		public void setOrder(Integer order) {
			this.order = order;
		}

	}

}
