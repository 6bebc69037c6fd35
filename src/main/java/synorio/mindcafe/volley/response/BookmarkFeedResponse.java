/*
 * Gson model for a bookmark feed: a bookmarks list of StoryReference plus maps from JSON object
 * keys to categories, posts, counselor and user profiles, and comment and empathy markers. A field
 * whose key is missing from the reply stays null, so readers check each one before using it.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.StoryReference;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class BookmarkFeedResponse extends BaseResponse {

	/**
	 * next_rt arrives as a number and next_p as a string, and both are kept exactly as received.
	 */
	@SerializedName("next_rt")
	public Long nextRt;

	@SerializedName("next_p")
	public String nextP;

	@SerializedName("bookmarks")
	public List<StoryReference> bookmarks;

	/**
	 * JSON object keys are always strings, so this map and every other map here is keyed by
	 * String.
	 */
	@SerializedName("category_id_map")
	public Map<String, TranslatedName> categoryIdMap;

	@SerializedName("story_id_map")
	public Map<String, CounselingPost> storyIdMap;

	@SerializedName("counselor_id_map")
	public Map<String, CounselorProfile> counselorIdMap;

	@SerializedName("user_id_map")
	public Map<String, UserProfile> userIdMap;

	@SerializedName("story_id_comment_map")
	public Map<String, EmptyMarker> storyIdCommentMap;

	@SerializedName("story_id_empathy_map")
	public Map<String, EmptyStub> storyIdEmpathyMap;

}
