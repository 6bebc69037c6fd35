/*
 * Builds a GET request for the story_recommend_hashtags endpoint, with replies parsed as
 * StoryHashtagRecommendResponse. StoryHashtagQuery declares no fields of its own. Its toMap hands
 * back the base class's map, so the query string holds whatever BaseParams supplies.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.StoryHashtagRecommendResponse;

import java.util.Map;

public class StoryHashtagRequest extends
		GetRequest<StoryHashtagRecommendResponse> {

	protected StoryHashtagRequest(Context context, String url,
			Listener<StoryHashtagRecommendResponse> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<StoryHashtagRecommendResponse> getResponseClass() {
		return StoryHashtagRecommendResponse.class;
	}

	public static String getHashtagsUrl() {
		return AppConfig.getApiUrl() + "/api/story_recommend_hashtags";
	}

	/**
	 * A null params is replaced by a new StoryHashtagQuery before its map is built. The parent is
	 * always null.
	 */
	public static StoryHashtagRequest newHashtagRequest(
			Context context, StoryHashtagQuery params,
			Listener<StoryHashtagRecommendResponse> listener,
			ErrorListener errorListener) {

		if (params == null) {
			params = new StoryHashtagQuery();
		}

		String query = toQueryString(params.toMap());
		return new StoryHashtagRequest(context, getHashtagsUrl() + query,
				listener, errorListener, null);
	}

	public static class StoryHashtagQuery extends BaseParams {

		/**
		 * Returns the very map that super.toMap() produced, with nothing added or removed.
		 */
		@Override
		public Map<String, Object> toMap() {
			Map<String, Object> map = super.toMap();

			return map;
		}

	}

}
