/*
 * Parses a daily poetry reply with an err_yn flag, err_msg text and a poetry_url. Its day_results
 * entries pair question and answer strings with a title and contents.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyPoetryResponse  extends BaseResponse {

    public class DailyPoetryResult {

        @SerializedName("q_id")
        public String questionId;

        @SerializedName("q_text")
        public String questionText;

        /**
         * The JSON key a_hint fills questionDetail; Gson goes only by the annotation, not by the
         * field name.
         */
        @SerializedName("a_hint")
        public String questionDetail;

        @SerializedName("a_text")
        public String answerText;

        @SerializedName("title")
        public String title;

        @SerializedName("contents")
        public String contents;
    }


    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("poetry_url")
    public String poetryUrl;

    @SerializedName("day_results")
    public List<DailyPoetryResult> dayResults;

    @SerializedName("err_msg")
    public String errMsg;

}
