/*
 * Posts a report against one comment in a room to the story-comment-report endpoint and parses the
 * reply as a ProfileStatusResponse. The room and comment id are held in final fields and sent by
 * getParams as the keys room and c_id.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ProfileStatusResponse;

import java.util.HashMap;
import java.util.Map;

public class StoryCommentReportRequest extends PostRequest<ProfileStatusResponse> {
    private final String commentId;
    private final String room;

    public StoryCommentReportRequest(Context context, String room, String commentId,
            Response.Listener<ProfileStatusResponse> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/api/story-comment-report", listener,
                errorListener, chainedRequest);
        this.room = room;
        this.commentId = commentId;
    }

    @Override
    protected Class<ProfileStatusResponse> getResponseClass() {
        return ProfileStatusResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Either key is left out when its value is null, so a call with only a comment id sends
        // just c_id.
        if (null != room) {
            rv.put("room", room);
        }
        if (null != commentId) {
            rv.put("c_id", commentId);
        }
        return rv;
    }
}
