/*
 * Parses follower and following lists together with err_yn, err_msg and a next_page string. Each
 * member holds a following_yn flag, a member id and a nickname. The two member classes share these
 * three keys but are separate types, so a change to one does not carry over to the other.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FollowListResponse  extends BaseResponse {

    @SerializedName("member_followings")
    public List<FollowingMember> memberFollowings;

    @SerializedName("member_followers")
    public List<FollowerMember> memberFollowers;

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;


    /**
     * This reply uses the key next_page, not the next_p used by other list replies here.
     */
    @SerializedName("next_page")
    public String nextPage;


    public class FollowerMember {
        @SerializedName("following_yn")
        public String followingYn;

        @SerializedName("member_id")
        public String memberId;

        @SerializedName("nickname")
        public String nickname;

    }

    public class FollowingMember {
        @SerializedName("following_yn")
        public String followingYn;

        @SerializedName("member_id")
        public String memberId;

        @SerializedName("nickname")
        public String nickname;
    }
}
