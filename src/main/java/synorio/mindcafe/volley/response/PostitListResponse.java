/*
 * Parses a page of post-it notes together with lookup maps from string keys to user profiles,
 * themes and empathy stubs, plus the next_p and next_rt values.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.EmptyStub;
import synorio.mindcafe.volley.counseling.EventPeriod;
import synorio.mindcafe.volley.counseling.PostItNote;
import synorio.mindcafe.volley.counseling.UserProfile;

import java.util.List;
import java.util.Map;

public class PostitListResponse extends BaseResponse {

    @SerializedName("postits")
    public List<PostItNote> postits;

    /**
     * JSON object keys become the map keys, so an entry is found only by the exact key string the
     * server sent.
     */
    @SerializedName("user_id_map")
    public Map<String, UserProfile> userIdMap;

    @SerializedName("postit_theme_id_map")
    public Map<String, EventPeriod> postitThemeIdMap;

    @SerializedName("postit_id_empathy_map")
    public Map<String, EmptyStub> postitIdEmpathyMap;

    @SerializedName("next_p")
    public String nextPage;

    @SerializedName("next_rt")
    public Long nextRt;
}
