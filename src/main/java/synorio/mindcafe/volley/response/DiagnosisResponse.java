/*
 * Gson model with err_yn and err_msg strings and a diagnoses array read into Diagnosis items.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DiagnosisResponse extends BaseResponse {

	@SerializedName("err_yn")
	public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    @SerializedName("diagnoses")
    public List<Diagnosis> diagnoses;

    public class Diagnosis {
        /**
         * The JSON id key is bound to diagnosisId, so renaming the field keeps the mapping, while
         * changing the annotation breaks it.
         */
        @SerializedName("id")
        public String diagnosisId;
        @SerializedName("name")
        public String name;
    }

}
