package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class StoryHashtagRecommendResponse extends BaseResponse {
	@SerializedName("story_recommend_hashtags")
	public RecommendHashtags b;

	/**
	 * Three independent lists; any absent key leaves its list null, not empty.
	 */
	public class RecommendHashtags {
		@SerializedName("negative")
		public List<String> a;

		@SerializedName("positive")
		public List<String> b;

		@SerializedName("symptom")
		public List<String> c;
	}
}
