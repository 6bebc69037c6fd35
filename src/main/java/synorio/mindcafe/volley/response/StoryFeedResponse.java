/*
 * Gson model for story replies: either a stories list or a single story, both read as
 * CounselingPost. Side maps run from JSON keys to registerers, categories, counselors, per-story
 * markers, bookmarks and AI recommendation strings. Any field whose key is missing stays null.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyShell;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class StoryFeedResponse extends BaseResponse {
	@SerializedName("stories")
	public List<CounselingPost> stories;

	@SerializedName("story")
	public CounselingPost story;

	@SerializedName("registerer_id_map")
	public Map<String, UserProfile> registererIdMap;

	@SerializedName("category_id_map")
	public Map<String, TranslatedName> categoryIdMap;

	@SerializedName("counselor_id_map")
	public Map<String, CounselorProfile> counselorIdMap;

	@SerializedName("story_id_counselling_recommendation_map")
	public Map<String, EmptyShell> storyIdCounselingRecommendationMap;

	@SerializedName("story_id_comment_map")
	public Map<String, EmptyMarker> storyIdCommentMap;

	@SerializedName("story_id_empathy_map")
	public Map<String, EmptyStub> storyIdEmpathyMap;

	@SerializedName("story_id_bookmark_map")
	public Map<String, StoryReference> storyIdBookmarkMap;

	/**
	 * The values in this map are plain strings, unlike the other per-story maps, which hold
	 * objects.
	 */
	@SerializedName("story_id_ai_recommendations_map")
	public Map<String, String> storyIdAiRecommendationsMap;

	@SerializedName("next_p")
	public String nextP;

	@SerializedName("next_rt")
	public Long nextRt;

	/**
	 * next_rp, next_rv and next_ne are all taken as strings.
	 */
	@SerializedName("next_rp")
	public String nextRp;

	@SerializedName("next_rv")
	public String nextRv;

	@SerializedName("next_ne")
	public String nextNe;

	/**
	 * next_sc is a Long here, while CounselorListResponse binds next_sc as an Integer, so a value
	 * beyond Integer range fits only this class.
	 */
	@SerializedName("next_sc")
	public Long nextSc;
}
