/*
 * Gson target for an action reply, with the err_yn flag string and err_msg text.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ActionStatusResponse extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;
    @SerializedName("err_msg")
    public String errMsg;
}
