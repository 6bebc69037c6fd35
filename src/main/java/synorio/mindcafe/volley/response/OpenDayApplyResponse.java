package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

/**
 * Field names are free to change; only the SerializedName keys must match the server JSON.
 */
public class OpenDayApplyResponse extends BaseResponse {
    @SerializedName("err_yn")
    public String b;

    @SerializedName("err_msg")
    public String c;

    @SerializedName("apply_ymd")
    public String d;

    @SerializedName("open_day_num")
    public String e;
}
