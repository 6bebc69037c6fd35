/*
 * Posts to the comments modify endpoint and parses the reply as a SubmitStatusResponse; it does
 * not override getParams, so this class adds no form fields of its own.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.SubmitStatusResponse;

public class CommentModifyRequest extends PostRequest<SubmitStatusResponse> {

    public CommentModifyRequest(Context context, Response.Listener<SubmitStatusResponse> listener,
            Response.ErrorListener errorListener, ApiRequest<?> chainedRequest) {
        super(context, AppConfig.getApiUrl() + "/v1/rooms/comments/modify",
                listener, errorListener, chainedRequest);
    }

    @Override
    protected Class<SubmitStatusResponse> getResponseClass() {
        return SubmitStatusResponse.class;
    }
}
