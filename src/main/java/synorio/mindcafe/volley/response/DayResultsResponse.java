/*
 * Holds err_yn, err_msg and a day_results list of entries.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DayResultsResponse  extends BaseResponse {

    public class DayResult {

        /**
         * The JSON contents value is stored in the field named id.
         */
        @SerializedName("contents")
        public String id;
    }

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("day_results")
    public List<DayResult> dayResults;
}
