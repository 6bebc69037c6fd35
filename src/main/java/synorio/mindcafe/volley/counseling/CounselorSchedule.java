package synorio.mindcafe.volley.counseling;

import com.google.gson.annotations.SerializedName;

/**
 * Primitive ints, so a missing day key reads as 0 and cannot be told apart from a sent 0.
 */
public class CounselorSchedule {
    @SerializedName("sun")
    public int sun;
    @SerializedName("mon")
    public int mon;
    @SerializedName("tue")
    public int tue;
    @SerializedName("wed")
    public int wed;
    @SerializedName("thu")
    public int thu;
    @SerializedName("fri")
    public int fri;
    @SerializedName("sat")
    public int sat;

    @SerializedName("counselor_id")
    public String counselorId;
}
