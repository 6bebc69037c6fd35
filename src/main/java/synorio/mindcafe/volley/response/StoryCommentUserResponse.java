/*
 * Gson model carrying one story_comment as a CounselorComment and a user_id_map from JSON keys to
 * UserProfile.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselorComment;
import synorio.mindcafe.volley.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.Map;

public class StoryCommentUserResponse extends BaseResponse {
	@SerializedName("story_comment")
	public CounselorComment storyComment;

	@SerializedName("user_id_map")
	public Map<String, UserProfile> userIdMap;
}
