/*
 * POSTs a story id and a recommendation flag to the update-story-counselling-recommendation
 * endpoint, with the reply parsed as CounsellingCountResponse. Both values are fixed at
 * construction and supplied through getParams as story_id and recom_yn.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.CounsellingCountResponse;

import java.util.HashMap;
import java.util.Map;

public class StoryCounsellingRecommendationRequest extends
		PostRequest<CounsellingCountResponse> {

	private final String storyId;
	private final String recommendYn;

	public StoryCounsellingRecommendationRequest(Context context,
			String storyId, String recommendYn,
			Response.Listener<CounsellingCountResponse> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context, AppConfig.getApiUrl()
				+ "/api/update-story-counselling-recommendation", listener,
				errorListener, parent);
		this.storyId = storyId;
		this.recommendYn = recommendYn;
	}

	@Override
	protected Class<CounsellingCountResponse> getResponseClass() {
		return CounsellingCountResponse.class;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<String, String>();
		if (storyId != null) {
			params.put("story_id", storyId);
		}

		if (recommendYn != null) {
			params.put("recom_yn", recommendYn);
		}

		return params;
	}

}
