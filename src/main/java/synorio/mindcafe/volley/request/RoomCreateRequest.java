/*
 * POSTs to the rooms endpoint with the room, qId, contents, openNicknameYn value and background,
 * and parses the reply as a ReportStatusResponse. The values are fixed in final fields at
 * construction and read only by getParams, so one instance sends the same parameters each time
 * they are built.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ReportStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class RoomCreateRequest extends PostRequest<ReportStatusResponse> {
    private final String room;
    private final String qId;
    private final String contents;
    private final String openNicknameYn;
    private final String background;

    public RoomCreateRequest(Context context,
                             String room,
                             String qId,
                             String contents,
                             String openNicknameYn,
                             String background,
                             Response.Listener<ReportStatusResponse> listener,
                             Response.ErrorListener errorListener,
                             ApiRequest<?> parentRequest) {
        // The /v1/rooms path is shared with RoomListRequest, though that class builds its base
        // with getApiUrl rather than buildApiUrl(true).
        super(context,
                AppConfig.buildApiUrl(true) + "/v1/rooms",
                listener,
                errorListener,
                parentRequest);
        this.room = room;
        this.qId = qId;
        this.contents = contents;
        this.openNicknameYn = openNicknameYn;
        this.background = background;
    }

    @Override
    protected Class<ReportStatusResponse> getResponseClass() {
        return ReportStatusResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Fields are copied in as given, with no checks, and a null one is left out. For example,
        // a request with room and contents set but qId null sends no q_id key at all.
        Map<String, String> map = new HashMap<>();
        if (this.room != null) {
            map.put("room", this.room);
        }
        if (this.qId != null) {
            map.put("q_id", this.qId);
        }
        if (this.contents != null) {
            map.put("contents", this.contents);
        }
        if (this.openNicknameYn != null) {
            map.put("open_nickname_yn", this.openNicknameYn);
        }
        if (this.background != null) {
            map.put("background", this.background);
        }
        return map;
    }
}
