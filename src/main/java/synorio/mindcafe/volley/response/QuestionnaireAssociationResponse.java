/*
 * Wraps user_questionnaire_association, parsed as StatusInfo; it is null when the key is absent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import synorio.mindcafe.volley.counseling.StatusInfo;

public class QuestionnaireAssociationResponse extends BaseResponse {

    @SerializedName("user_questionnaire_association")
    public StatusInfo userQuestionnaireAssociation;
}
