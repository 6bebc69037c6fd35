package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Only err_yn is mapped, so an "err_msg" sent by the server is not read.
 */
public class DayResultsResponse  extends BaseResponse {

    public class DayResult {

        @SerializedName("contents")
        public String contents;
    }

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("day_results")
    public List<DayResult> dayResults;
}
