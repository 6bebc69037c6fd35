/*
 * Gson model that reads story_recommend_hashtags into one RecommendHashtags object made of three
 * string lists.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StoryHashtagRecommendResponse extends BaseResponse {
	@SerializedName("story_recommend_hashtags")
	public RecommendHashtags storyRecommendHashtags;

	public class RecommendHashtags {
		/**
		 * Key and field names differ here: negative fills labels, positive fills values, and
		 * symptom fills markers.
		 */
		@SerializedName("negative")
		public List<String> labels;

		@SerializedName("positive")
		public List<String> values;

		@SerializedName("symptom")
		public List<String> markers;
	}
}
