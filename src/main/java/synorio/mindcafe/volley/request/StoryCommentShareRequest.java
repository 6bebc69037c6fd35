/*
 * Posts a share action for a single comment to the story-comment-share endpoint and parses the
 * reply as a NoDataResponseA; the comment id given at construction is the only data it sends.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseA;

import java.util.HashMap;
import java.util.Map;

public class StoryCommentShareRequest extends PostRequest<NoDataResponseA> {

    private final String commentId;

    public StoryCommentShareRequest(Context context, String commentId,
            Response.Listener<NoDataResponseA> listener, Response.ErrorListener errorListener,
            ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/api/story-comment-share", listener,
                errorListener, chainedRequest);
        this.commentId = commentId;
    }

    @Override
    protected Class<NoDataResponseA> getResponseClass() {
        return NoDataResponseA.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> rv = new HashMap<String, String>();
        // The id goes under comment_id, not the c_id key that the comment report and agree
        // requests use; a null id leaves the map empty.
        if (null != commentId) {
            rv.put("comment_id", commentId);
        }
        return rv;
    }
}
