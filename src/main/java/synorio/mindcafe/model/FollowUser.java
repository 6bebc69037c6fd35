package synorio.mindcafe.model;

/**
 * One row of the follower or following list. following is public and flipped in place when the
 * row's follow button is answered.
 */
public class FollowUser {

    public FollowUser(String memberId, String nickname, boolean following) {
        this.memberId = memberId;
        this.nickname = nickname;
        this.following = following;
    }

    public String memberId;

    public String nickname;

    public boolean following;
}
