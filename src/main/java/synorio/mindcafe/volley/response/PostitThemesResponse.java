/*
 * Holds the postit_themes list, with each entry parsed as an EventPeriod.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.EventPeriod;

import java.util.List;

public class PostitThemesResponse extends BaseResponse {

    @SerializedName("postit_themes")
    public List<EventPeriod> postitThemes;
}
