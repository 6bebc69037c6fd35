/*
 * Gson model for a comment feed: story_comments as CounselorComment items and
 * counselor_comment_infos as ArticleContent items. It also holds maps from JSON keys to user
 * profiles, counselor profiles and empathy stubs, plus next_p and next_rt.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.ArticleContent;
import synorio.mindcafe.volley.counseling.CounselorComment;
import synorio.mindcafe.volley.counseling.CounselorProfile;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Map;

public class StoryCommentFeedResponse extends BaseResponse {
	@SerializedName("next_p")
	public String nextP;

	@SerializedName("next_rt")
	public Long nextRt;

	@SerializedName("user_id_map")
	public Map<String, UserProfile> userIdMap;

	/**
	 * These list fields are named differently from their keys, story_comments and
	 * counselor_comment_infos, so search by key when tracing the JSON.
	 */
	@SerializedName("story_comments")
	public List<CounselorComment> storyCommentList;

	@SerializedName("counselor_comment_infos")
	public List<ArticleContent> counselorCommentInfoList;

	@SerializedName("story_comment_id_empathy_map")
	public Map<String, EmptyStub> commentIdEmpathyMap;

	@SerializedName("counselor_id_map")
	public Map<String, CounselorProfile> counselorIdMap;
}
