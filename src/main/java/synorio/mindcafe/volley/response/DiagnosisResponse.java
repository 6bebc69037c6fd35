package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DiagnosisResponse extends BaseResponse {

	/**
	 * Error fields sit beside the diagnoses list; any absent key leaves its field null.
	 */
	@SerializedName("err_yn")
	public String b;

    @SerializedName("err_msg")
    public String c;

    @SerializedName("diagnoses")
    public List<Diagnosis> d;

    public class Diagnosis {
        @SerializedName("id")
        public String a;
        @SerializedName("name")
        public String b;
    }

}
