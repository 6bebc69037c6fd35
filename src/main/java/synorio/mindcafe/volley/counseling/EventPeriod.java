/*
 * Holds one titled event with a description and a time window from timeFrom to timeTo, read by
 * Gson from JSON.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class EventPeriod {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("description")
    public String description;

    @SerializedName("time_from")
    public Long timeFrom;

    @SerializedName("time_to")
    public Long timeTo;
}
