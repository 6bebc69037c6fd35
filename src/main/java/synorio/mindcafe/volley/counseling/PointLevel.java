/*
 * Pairs a point level name with its sub level number, as used by posts and user profiles.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class PointLevel {
    @SerializedName("point_level_name")
    public String pointLevelName;

    @SerializedName("point_sub_level")
    public Integer pointSubLevel;
}
