/*
 * Sends a PUT to the rooms agree endpoint with a room, a board id under the key b_id and an agree
 * flag under agree_yn, and reads the reply as an AgreeCountDetailResponse. The constructor
 * arguments are stored in final fields and only turned into parameters when getParams is called.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.AgreeCountDetailResponse;

import java.util.HashMap;
import java.util.Map;

public class RoomAgreeRequest extends ApiRequest<AgreeCountDetailResponse> {
    private final String room;
    private final String agreeYn;
    private final String boardId;

    public RoomAgreeRequest(Context context, String room, String boardId, String agreeYn,
            Response.Listener<AgreeCountDetailResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, Method.PUT, AppConfig.getApiUrl() + "/v1/rooms/agree",
                listener, errorListener, chainedRequest);
        this.room = room;
        this.boardId = boardId;
        this.agreeYn = agreeYn;
    }

    @Override
    protected Class<AgreeCountDetailResponse> getResponseClass() {
        return AgreeCountDetailResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Each key is put only for a non-null value; for example, a call with a null agree flag
        // sends just room and b_id.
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
