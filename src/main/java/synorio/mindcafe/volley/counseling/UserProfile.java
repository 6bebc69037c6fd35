/*
 * Holds a user's id, nickname, point level, bot flag and role string, each parsed by Gson from its
 * JSON key.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class UserProfile {
    @SerializedName("id")
    public String id;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("point_level")
    public PointLevel pointLevel;

    @SerializedName("bot_flag")
    public Integer botFlag;

    @SerializedName("role_string")
    public String roleString;
}
