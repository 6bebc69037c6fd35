/*
 * POST request that changes a room entry. The board id, contents, nickname flag and background are
 * fixed at construction and sent as form fields. The reply is decoded into ActionStatusResponse,
 * with headers from PostRequest.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ActionStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class RoomModifyRequest extends PostRequest<ActionStatusResponse> {
	@Override protected Class<ActionStatusResponse> getResponseClass() { return ActionStatusResponse.class; }

	private final String boardId;
    private final String contents;
    private final String openNicknameYn;
    private final String background;

	public RoomModifyRequest(Context context, String boardId, String contents, String openNicknameYn, String background, Response.Listener<ActionStatusResponse> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
        super(context, AppConfig.buildApiUrl(true) + "/v1/rooms/modify", listener, errorListener, parent);
		this.boardId = boardId;
		this.contents = contents;
		this.openNicknameYn = openNicknameYn;
		this.background = background;
    }

	/**
	 * Volley form-encodes this map as the POST body, and null fields are left out. For example, if
	 * only boardId "12" and contents "hi" are set, only b_id=12 and contents=hi are sent.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<>();
		if(this.boardId != null) {
			params.put("b_id", boardId);
		}
		if(this.contents != null) {
			params.put("contents", contents);
		}
		if(this.openNicknameYn != null) {
			params.put("open_nickname_yn", openNicknameYn);
		}
		if(this.background != null) {
			params.put("background", background);
		}

		return params;
	}
}
