/*
 * Builds a GET request for the comments of one story by appending "/" and the story id to the
 * story-comments path. The reply is parsed as StoryCommentUserResponse, and no query string is
 * added.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.StoryCommentUserResponse;

public class StoryCommentRequest extends
		GetRequest<StoryCommentUserResponse> {

	protected StoryCommentRequest(Context context, String url,
			Listener<StoryCommentUserResponse> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, url, listener, errorListener, parent);
	}

	@Override
	protected Class<StoryCommentUserResponse> getResponseClass() {
		return StoryCommentUserResponse.class;
	}

	public static String getStoryCommentsUrl() {
		return AppConfig.getApiUrl() + "/api/story-comments";
	}

	public static StoryCommentRequest newStoryCommentRequest(
			Context context, String storyId,
			Listener<StoryCommentUserResponse> listener,
			ErrorListener errorListener) {

		// storyId is concatenated as given. A null id produces a path ending in "/null", and no
		// escaping is done here.
		return new StoryCommentRequest(context, getStoryCommentsUrl()
				+ "/" + storyId, listener, errorListener, null);
	}

}
