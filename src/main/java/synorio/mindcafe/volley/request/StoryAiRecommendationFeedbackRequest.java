/*
 * Posts feedback about one story-room recommendation and parses the reply as an EmptyListResponse.
 * It sends the member id, the origin room id, the recommended room id and an integer feedback
 * value. The values are fixed at construction and turned into form fields by getParams.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.EmptyListResponse;

import java.util.HashMap;
import java.util.Map;

public class StoryAiRecommendationFeedbackRequest extends PostRequest<EmptyListResponse> {
    private final String uid; // 회원 고유번호
    private final String originSid; // 기준 이야기방 고유번호
    private final String recommendSid; // 추천할 이야기방 고유번호
    /**
     * Held as an Integer rather than an int so that null can mean no value, in which case
     * getParams leaves out the f key.
     */
    private final Integer feedback;

    public StoryAiRecommendationFeedbackRequest(Context context, String uid, String originSid,
            String recommendSid, Integer feedback, Response.Listener<EmptyListResponse> listener,
            Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/api/story-ai-recommendation-feedback",
                listener, errorListener, chainedRequest);
        this.uid = uid;
        this.originSid = originSid;
        this.recommendSid = recommendSid;
        this.feedback = feedback;
    }

    @Override
    protected Class<EmptyListResponse> getResponseClass() {
        return EmptyListResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        if (null != uid) {
            rv.put("uid", uid);
        }
        if (null != originSid) {
            rv.put("o_sid", originSid);
        }
        if (null != recommendSid) {
            rv.put("r_sid", recommendSid);
        }
        if (null != feedback) {
            // The integer is sent as its decimal text, so a feedback of 1 becomes "1" and -1
            // becomes "-1" under the key f.
            rv.put("f", String.valueOf(feedback));
        }
        return rv;
    }
}
