/*
 * Holds a list of Memo entries under public_notices, plus next_p, next_rt and next_lsut; the last
 * two are nullable Longs.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.Memo;

import java.util.List;

public class PublicNoticesResponse extends BaseResponse {

    @SerializedName("public_notices")
    public List<Memo> publicNotices;

    @SerializedName("next_p")
    public String nextPage;

    @SerializedName("next_rt")
    public Long nextRt;

    @SerializedName("next_lsut")
    public Long nextLsut;

}
