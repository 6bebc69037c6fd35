/*
 * Maps a counselor's schedule from JSON, one int per weekday keyed by three-letter day names, plus
 * the counselor's id.
 */
package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

public class CounselorSchedule {
    /**
     * Primitive ints, so a day missing from the payload reads as 0.
     */
    @SerializedName("sun")
    public int sunday;
    @SerializedName("mon")
    public int monday;
    @SerializedName("tue")
    public int tuesday;
    @SerializedName("wed")
    public int wednesday;
    @SerializedName("thu")
    public int thursday;
    @SerializedName("fri")
    public int friday;
    @SerializedName("sat")
    public int saturday;

    @SerializedName("counselor_id")
    public String counselorId;
}
