/*
 * Models one sticky note with author id, theme, background number and text, parsed by Gson.
 * isAnonym is primitive, so a missing key reads as false, while the boxed empathy count stays
 * null.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class PostItNote {
    @SerializedName("id")
    public String id;

    @SerializedName("registerer_id")
    public String registererId;

    @SerializedName("postit_theme_id")
    public String postitThemeId;

    @SerializedName("background_no")
    public String backgroundNo;

    @SerializedName("contents")
    public String contents;

    @SerializedName("is_anonym")
    public boolean isAnonym;

    @SerializedName("n_empathies")
    public Integer nEmpathies;
}
