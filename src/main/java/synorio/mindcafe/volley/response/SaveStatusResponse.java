/*
 * Gson target for a save reply, with err_yn and err_msg strings.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class SaveStatusResponse  extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;
    @SerializedName("err_msg")
    public String errMsg;
}
