/*
 * Holds a memo's title, contents and registration time, each read by Gson from the matching JSON
 * key.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class Memo {
    @SerializedName("title")
    public String title;

    @SerializedName("contents")
    public String contents;

    @SerializedName("registered_time")
    public Long registeredTime;
}
