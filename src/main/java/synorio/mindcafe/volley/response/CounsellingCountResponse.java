/*
 * Gson model holding the n_counselling_recommendation count; the Integer stays null if the key is
 * missing.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class CounsellingCountResponse extends BaseResponse {
	@SerializedName("n_counselling_recommendation")
	public Integer nCounselingRecommendation;
}
