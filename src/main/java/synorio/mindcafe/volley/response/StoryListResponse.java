/*
 * Parses a page of counseling posts with maps from string keys to registerer profiles, category
 * names, comment markers and empathy stubs. It also holds the paging values next_ne, next_p,
 * next_rp, next_Rt and next_rv.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.CounselingPost;
import synorio.mindcafe.volley.counseling.EmptyMarker;
import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.TranslatedName;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.util.List;
import java.util.Map;

public class StoryListResponse extends BaseResponse {
    @SerializedName("next_ne")
    public String nextNe;

    @SerializedName("registerer_id_map")
    public Map<String, UserProfile> registererIdMap;

    @SerializedName("category_id_map")
    public Map<String, TranslatedName> categoryIdMap;

    @SerializedName("story_id_comment_map")
    public Map<String, EmptyMarker> storyIdCommentMap;

    @SerializedName("story_id_empathy_map")
    public Map<String, EmptyStub> storyIdEmpathyMap;

    @SerializedName("stories")
    public List<CounselingPost> stories;

    @SerializedName("next_p")
    public String nextPage;

    @SerializedName("next_rp")
    public String nextRp;

    /**
     * Gson matches keys case-sensitively, so this field is filled only from a key spelled next_Rt;
     * a reply carrying next_rt leaves it null.
     */
    @SerializedName("next_Rt")
    public Long nextRt;

    @SerializedName("next_rv")
    public String nextRv;

}
