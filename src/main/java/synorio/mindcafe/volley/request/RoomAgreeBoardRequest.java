/*
 * Sends a PUT to the rooms agree endpoint carrying a room, a board id and an agree flag, and
 * parses the reply as an AgreeRateResponse. RoomAgreeRequest targets the same URL with the same
 * three keys but reads the reply as an AgreeCountDetailResponse, so the choice between the two
 * classes only changes how the answer is parsed.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.AgreeRateResponse;

import java.util.HashMap;
import java.util.Map;

public class RoomAgreeBoardRequest extends ApiRequest<AgreeRateResponse> {
    private final String room;
    private final String boardId;
    private final String agreeYn;

    public RoomAgreeBoardRequest(Context context, String room, String boardId,
            String agreeYn, Response.Listener<AgreeRateResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, Method.PUT, AppConfig.getApiUrl() + "/v1/rooms/agree",
                listener, errorListener, chainedRequest);
        this.room = room;
        this.boardId = boardId;
        this.agreeYn = agreeYn;
    }

    @Override
    protected Class<AgreeRateResponse> getResponseClass() {
        return AgreeRateResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Null fields are skipped, so passing null for any argument omits that key from the form
        // parameters.
        if (null != room) {
            rv.put("room", room);
        }
        if (null != boardId) {
            rv.put("b_id", boardId);
        }
        if (null != agreeYn) {
            rv.put("agree_yn", agreeYn);
        }
        return rv;
    }
}
