package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.response.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class BookmarkFeedResponse extends BaseResponse {

	/**
	 * Boxed, so an absent next_rt reads as null; check before unboxing.
	 */
	@SerializedName("next_rt")
	public Long b;

	@SerializedName("next_p")
	public String c;

	/**
	 * Bookmarks are references; each story is fetched from story_id_map by String key, where a
	 * missing entry yields null from Map.get.
	 */
	@SerializedName("bookmarks")
	public List<StoryReference> d;

	@SerializedName("category_id_map")
	public Map<String, TranslatedName> e;

	@SerializedName("story_id_map")
	public Map<String, CounselingPost> f;

	@SerializedName("counselor_id_map")
	public Map<String, CounselorProfile> g;

	@SerializedName("user_id_map")
	public Map<String, UserProfile> h;

	@SerializedName("story_id_comment_map")
	public Map<String, EmptyMarker> i;

	@SerializedName("story_id_empathy_map")
	public Map<String, EmptyStub> j;

}
