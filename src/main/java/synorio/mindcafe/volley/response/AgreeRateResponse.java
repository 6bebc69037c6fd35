/*
 * Carries err_msg, err_yn and agree_num, with agree_num typed as a String, unlike the Integer in
 * the agree-count responses.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AgreeRateResponse extends BaseResponse {

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("err_yn")
    public String errYn;


    @SerializedName("agree_num")
    public String agreeNum;

}
