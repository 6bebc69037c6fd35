/*
 * Gson target holding the err_msg text and err_yn flag string.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ErrorStatusResponse extends BaseResponse {

    @SerializedName("err_msg")
    public String errMsg;
    @SerializedName("err_yn")
    public String errYn;
}
