/*
 * Parses a paged notice list with err_yn, err_msg and a next_page string. Each notice carries a
 * reg_date string, a registered_time Long, an id under b_id, a confirm_yn flag, contents, an
 * action_cd and a room.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticesResponse extends BaseResponse {
    public class Notice{
        @SerializedName("reg_date")
        public String regDate;

        /**
         * Boxed, so a missing registered_time leaves null rather than zero.
         */
        @SerializedName("registered_time")
        public Long registeredTime;

        @SerializedName("b_id")
        public String bId;

        @SerializedName("confirm_yn")
        public String confirmYn;

        @SerializedName("contents")
        public String contents;


        @SerializedName("action_cd")
        public String actionCd;


        @SerializedName("room")
        public String room;

    }

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("notices")
    public List<Notice> notices;

    @SerializedName("next_page")
    public String nextPage;

}
