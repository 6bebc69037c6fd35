/*
 * Same shape as the detail variant: err_yn and err_msg strings plus agree_num as a nullable
 * Integer.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AgreeCountResponse extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("agree_num")
    public Integer agreeNum;

}
