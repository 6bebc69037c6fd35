/*
 * Holds a similarity rate, the target's agree, follower and following counts, and a following
 * flag. All of them are strings, so callers parse the numbers themselves and must allow null for
 * missing keys.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class DiagnosisStatsResponse extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("diag_similar_rate")
    public String diagSimilarRate;

    @SerializedName("target_agree_num")
    public String targetAgreeNum;

    @SerializedName("target_follower_num")
    public String targetFollowerNum;

    @SerializedName("target_following_num")
    public String targetFollowingNum;

    @SerializedName("target_following_yn")
    public String targetFollowingYn;

}
