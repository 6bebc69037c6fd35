/*
 * Builds a PUT call to the comments agree endpoint that sends a room, a comment id and an agree
 * flag as form parameters, and reads the reply as an AgreeCountResponse. The constructor stores
 * the three values in final fields, and getParams later turns them into the parameter map, so they
 * stay fixed for the life of the request.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.AgreeCountResponse;

import java.util.HashMap;
import java.util.Map;

public class CommentAgreeRequest extends ApiRequest<AgreeCountResponse> {
    private final String room;
    private final String agreeYn;
    private final String commentId;

    public CommentAgreeRequest(Context context, String room, String commentId, String agreeYn,
            Response.Listener<AgreeCountResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, Method.PUT, AppConfig.getApiUrl() + "/v1/rooms/comments/agree",
                listener, errorListener, chainedRequest);
        this.room = room;
        this.commentId = commentId;
        this.agreeYn = agreeYn;
    }

    @Override
    protected Class<AgreeCountResponse> getResponseClass() {
        return AgreeCountResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Each value is added only when non-null, so a null argument drops its key rather than
        // sending a null entry.
        if (null != room) {
            rv.put("room", room);
        }
        if (null != commentId) {
            rv.put("c_id", commentId);
        }
        if (null != agreeYn) {
            rv.put("agree_yn", agreeYn);
        }
        return rv;
    }
}
