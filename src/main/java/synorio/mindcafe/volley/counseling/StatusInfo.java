/*
 * Wraps a single status string that Gson parses from JSON.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class StatusInfo {
    @SerializedName("status_string")
    public String statusString;
}
