/*
 * Holds one article's text as Gson parses it, each field filled from the JSON key in its
 * annotation. A key missing from the payload leaves its field null.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class ArticleContent {
    @SerializedName("id")
    public String id;
    /**
     * Read from the key "title_" with the trailing underscore, kept apart from "title" below
     * although both come from the same payload.
     */
    @SerializedName("title_")
    public String titleAlt;
    @SerializedName("title")
    public String title;
    @SerializedName("intro")
    public String intro;
    @SerializedName("summary_title")
    public String summaryTitle;
    @SerializedName("summary")
    public String summary;
    @SerializedName("reason_title")
    public String reasonTitle;
    @SerializedName("reason")
    public String reason;
    @SerializedName("solution_title")
    public String solutionTitle;
    @SerializedName("solution")
    public String solution;
    @SerializedName("etc_1")
    public String etcOne;
    @SerializedName("hashtag")
    public String hashtag;

}
