/*
 * POSTs a new story to the register-story endpoint and parses the reply as an EmptyResponse. The
 * constructor stores the category, title, body, background image id, an Integer visibility and
 * three Boolean flags unchanged. getParams turns them into string parameters.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.EmptyResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class RegisterStoryRequest extends PostRequest<EmptyResponse> {
    private final String categoryId;
    private final String title;
    private final String bodyText;
    /**
     * Because the flags and visibility are boxed, each can be null, and getParams treats null as
     * leaving that field out.
     */
    private final Boolean isProhibitComments;
    private final Boolean isProhibitCounselling;
    private final String backgroundImageId;
    private final Integer visibility;
    private final Boolean isAnonym;

    public RegisterStoryRequest(Context context,
                                 String categoryId,
                                 String title,
                                 String bodyText,
                                 Boolean isProhibitComments,
                                 Boolean isProhibitCounselling,
                                 String backgroundImageId,
                                 Integer visibility,
                                 Boolean isAnonym,
                                 Response.Listener<EmptyResponse> listener,
                                 Response.ErrorListener errorListener,
                                 ApiRequest<?> parentRequest) {

        super(context, AppConfig.getApiUrl() + "/api/register-story", listener, errorListener, parentRequest);
        this.categoryId = categoryId;
        this.title = title;
        this.bodyText = bodyText;
        this.isProhibitComments = isProhibitComments;
        this.isProhibitCounselling = isProhibitCounselling;
        this.backgroundImageId = backgroundImageId;
        this.visibility = visibility;
        this.isAnonym = isAnonym;
    }

    @Override
    protected Class<EmptyResponse> getResponseClass() {
        return EmptyResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Each field is added only when non-null. For example, a story with only a title and body
        // set produces a map of exactly title and body_text.
        Map<String, String> map = new HashMap<String, String>();
        if (categoryId != null) {
            map.put("category_id", categoryId);
        }

        if (title != null) {
            map.put("title", title);
        }

        if (bodyText != null) {
            map.put("body_text", bodyText);
        }

        // The Booleans and the visibility number are written with String.valueOf, so Boolean.TRUE
        // goes out as "true" and a visibility of 2 goes out as "2".
        if (isProhibitComments != null) {
            map.put("is_prohibit_comments", String.valueOf(isProhibitComments));
        }

        if (isProhibitCounselling != null) {
            map.put("is_prohibit_counselling", String.valueOf(isProhibitCounselling));
        }

        if (backgroundImageId != null) {
            map.put("background_image_id", backgroundImageId);
        }

        if (visibility != null) {
            map.put("visibility", String.valueOf(visibility));
        }

        if (isAnonym != null) {
            map.put("is_anonym",  String.valueOf(isAnonym));
        }

        return map;
    }
}
