/*
 * Splits diagnoses into two IdNamePair lists, select_diagnoses and rest_diagnoses, alongside
 * err_yn and err_msg.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.IdNamePair;

import java.util.List;

public class DiagnosisSelectionResponse extends BaseResponse {

    @SerializedName("err_yn")
    public String errYn;

    @SerializedName("err_msg")
    public String errMsg;

    /**
     * Null rather than empty when the key is absent.
     */
    @SerializedName("select_diagnoses")
    public List<IdNamePair> selectDiagnoses;

    @SerializedName("rest_diagnoses")
    public List<IdNamePair> restDiagnoses;
}
