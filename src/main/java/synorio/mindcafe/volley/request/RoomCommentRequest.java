/*
 * POSTs a comment to the rooms comments endpoint and parses the reply as a VoteStatusResponse. The
 * constructor stores the openNicknameYn value, room, board id, target member id and contents, and
 * getParams sends each under its snake_case key. Nothing is validated before sending.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.VoteStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class RoomCommentRequest extends PostRequest<VoteStatusResponse> {
    private final String openNicknameYn;
    private final String room;
    private final String boardId;
    private final String targetMemberId;
    private final String contents;

    public RoomCommentRequest(Context context,
                              String openNicknameYn,
                              String room,
                              String boardId,
                              String targetMemberId,
                              String contents,
                              Response.Listener<VoteStatusResponse> listener,
                              Response.ErrorListener errorListener,
                              ApiRequest<?> parentRequest) {
        // The URL is fixed here from AppConfig.buildApiUrl(true), so callers cannot point this
        // request at another path.
        super(context,
                AppConfig.buildApiUrl(true) + "/v1/rooms/comments",
                listener,
                errorListener,
                parentRequest);
        this.openNicknameYn = openNicknameYn;
        this.room = room;
        this.boardId = boardId;
        this.targetMemberId = targetMemberId;
        this.contents = contents;
    }

    @Override
    protected Class<VoteStatusResponse> getResponseClass() {
        return VoteStatusResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Any null field is omitted rather than sent. With only room and contents set, the map
        // holds exactly room and contents, and with all five null it is empty.
        Map<String, String> map = new HashMap<>();
        if (this.openNicknameYn != null) {
            map.put("open_nickname_yn", this.openNicknameYn);
        }
        if (this.room != null) {
            map.put("room", this.room);
        }
        if (this.boardId != null) {
            map.put("b_id", this.boardId);
        }
        if (this.targetMemberId != null) {
            map.put("target_member_id", this.targetMemberId);
        }
        if (this.contents != null) {
            map.put("contents", this.contents);
        }

        return map;
    }
}
