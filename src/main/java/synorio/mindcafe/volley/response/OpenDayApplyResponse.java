/*
 * Gson model with err_yn and err_msg plus apply_ymd and open_day_num, all kept as strings, so no
 * date or number parsing happens here.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class OpenDayApplyResponse extends BaseResponse {
    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("apply_ymd")
    public String applyYmd;

    @SerializedName("open_day_num")
    public String openDayNum;
}
