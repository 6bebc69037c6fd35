/*
 * Models one comment on a story as Gson parses it, including the users it targets as a nested
 * TargetUser list. Alongside the mapped fields it keeps two local UI flags, selection and
 * visibility, which start as false and true. Visibility also has a getter and setter pair.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CounselorComment {
    @SerializedName("id")
    public String id;

    @SerializedName("story_id")
    public String storyId;

    @SerializedName("registerer_id")
    public String registererId;

    @SerializedName("text")
    public String text;

    @SerializedName("type_string")
    public String typeString;

    @SerializedName("registered_time")
    public Long registeredTime;

    @SerializedName("n_empathies")
    public Integer nEmpathies;

    @SerializedName("n_shares")
    public Integer nShares;

    @SerializedName("is_disliked")
    public Boolean isDisliked;

    @SerializedName("is_parent_registerer")
    public Boolean isParentRegisterer;

    @SerializedName("counselor_comment_info_id")
    public String counselorCommentInfoId;

    @SerializedName("registerer_nickname")
    public String registererNickname;

    @SerializedName("target_users")
    public List<TargetUser> targetUsers;

    /**
     * These defaults apply on construction, so a freshly built comment is unselected and shown.
     */
    public Boolean isSelected = false;
    public Boolean visible = true;

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Static nested, so it can be built without an enclosing comment; each entry carries one
     * user's id and nickname.
     */
    public static class TargetUser {
        @SerializedName("id")
        public String id;
        @SerializedName("nickname")
        public String nickname;
    }
}
