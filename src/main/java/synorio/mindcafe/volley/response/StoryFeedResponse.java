package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyShell;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.response.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class StoryFeedResponse extends BaseResponse {
	/**
	 * The list and single-story keys are separate; whichever is absent stays null.
	 */
	@SerializedName("stories")
	public List<CounselingPost> b;

	@SerializedName("story")
	public CounselingPost c;

	/**
	 * All id maps are keyed by String, so look up ids as text; a missing id gives null from
	 * Map.get.
	 */
	@SerializedName("registerer_id_map")
	public Map<String, UserProfile> d;

	@SerializedName("category_id_map")
	public Map<String, TranslatedName> e;

	@SerializedName("counselor_id_map")
	public Map<String, CounselorProfile> f;

	@SerializedName("story_id_counselling_recommendation_map")
	public Map<String, EmptyShell> g;

	@SerializedName("story_id_comment_map")
	public Map<String, EmptyMarker> h;

	@SerializedName("story_id_empathy_map")
	public Map<String, EmptyStub> i;

	@SerializedName("story_id_bookmark_map")
	public Map<String, StoryReference> j;

	@SerializedName("story_id_ai_recommendations_map")
	public Map<String, String> k;

	@SerializedName("next_p")
	public String l;

	/**
	 * Boxed Long, so an absent next_rt stays null; unboxing it unchecked throws
	 * NullPointerException.
	 */
	@SerializedName("next_rt")
	public Long m;

	@SerializedName("next_rp")
	public String n;

	@SerializedName("next_rv")
	public String o;

	@SerializedName("next_ne")
	public String p;

	@SerializedName("next_sc")
	public Long q;
}
