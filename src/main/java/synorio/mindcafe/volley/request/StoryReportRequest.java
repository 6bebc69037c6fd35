/*
 * Posts a report about one board post in a room to the story-report endpoint and parses the reply
 * as an ErrorResponseB. The room and board id are captured at construction and sent by getParams.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.ErrorResponseB;

import java.util.HashMap;
import java.util.Map;

public class StoryReportRequest extends PostRequest<ErrorResponseB> {
    private final String room;
    private final String boardId;

    public StoryReportRequest(Context context, String room, String boardId,
            Response.Listener<ErrorResponseB> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/api/story-report", listener, errorListener,
                chainedRequest);
        this.room = room;
        this.boardId = boardId;
    }

    @Override
    protected Class<ErrorResponseB> getResponseClass() {
        return ErrorResponseB.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();

        // Each key is added only when its value is non-null; with both values null the post goes
        // out with an empty parameter map.
        if (null != room) {
            rv.put("room", room);
        }
        if (null != boardId) {
            rv.put("b_id", boardId);
        }
        return rv;
    }
}
