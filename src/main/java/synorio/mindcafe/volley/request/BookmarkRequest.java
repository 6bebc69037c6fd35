/*
 * Builds a PUT request to the members bookmarks endpoint that carries a board id and a bookmarkYn
 * value, and parses the reply as a DeleteStatusResponse. The constructor fixes the method and URL
 * and stores both values, and getParams later turns them into the request parameters.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.DeleteStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class BookmarkRequest extends ApiRequest<DeleteStatusResponse> {

    private final String boardId;
    private final String bookmarkYn;

    public BookmarkRequest(Context context,
                           String boardId,
                           String bookmarkYn,
                           Response.Listener<DeleteStatusResponse> listener,
                           Response.ErrorListener errorListener,
                           ApiRequest<?> parentRequest) {
        super(context,
                Method.PUT,
                AppConfig.getApiUrl() + "/v1/members/bookmarks",
                listener,
                errorListener,
                parentRequest);
        this.boardId = boardId;
        this.bookmarkYn = bookmarkYn;
    }

    @Override
    protected Class<DeleteStatusResponse> getResponseClass() {
        return DeleteStatusResponse.class;
    }

    /**
     * Each value is added only when it is non-null, so a null boardId or bookmarkYn is left out
     * rather than sent as the text "null". With both null the map is empty.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        if (this.boardId != null) {
            map.put("b_id", this.boardId);
        }
        if (this.bookmarkYn != null) {
            map.put("bookmark_yn", this.bookmarkYn);
        }
        return map;
    }
}
