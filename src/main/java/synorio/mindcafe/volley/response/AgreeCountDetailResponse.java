/*
 * Gson target carrying err_yn, err_msg and agree_num, where agree_num is a nullable Integer that
 * stays null when absent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AgreeCountDetailResponse extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("agree_num")
    public Integer agreeNum;
}
