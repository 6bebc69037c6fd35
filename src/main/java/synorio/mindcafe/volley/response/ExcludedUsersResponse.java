/*
 * Lists excluded users as id and nickname pairs, plus a next_p string and a next_rt Long.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExcludedUsersResponse extends BaseResponse {

    @SerializedName("excluded_users")
    public List<ExcludedUser> excludedUsers;

    @SerializedName("next_p")
    public String nextPage;

    /**
     * A boxed Long, so it is null when the key is absent.
     */
    @SerializedName("next_rt")
    public Long nextRt;

    public class ExcludedUser {

        @SerializedName("id")
        public String id;

        @SerializedName("nickname")
        public String nickname;

    }
}
