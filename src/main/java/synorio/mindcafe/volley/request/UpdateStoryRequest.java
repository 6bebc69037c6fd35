/*
 * Sends a POST to the update-story endpoint describing changes to one story, and decodes the reply
 * as NoDataResponseF. Each editable story field travels with a matching Modified flag, and both
 * are stored exactly as the caller gives them. getParams converts every non-null value and flag to
 * text with String.valueOf and leaves out the nulls, so the server receives value keys and their
 * _modified keys side by side.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseF;

import java.util.HashMap;
import java.util.Map;

public class UpdateStoryRequest extends PostRequest<NoDataResponseF> {

    /**
     * Sent as id; like every other field here, it is omitted when null.
     */
    private final String storyId;

    private final String categoryId;

    private final String title;

    private final String bodyText;

    /**
     * prohibitComments and prohibitCounselling are sent as is_prohibit_comments and
     * is_prohibit_counselling.
     */
    private final Boolean prohibitComments;

    private final Boolean prohibitCounselling;

    private final String backgroundImageId;

    private final Integer visibility;

    private final Boolean anonymous;

    /**
     * Modified flags are kept separate from the values, so a field can be flagged without sending
     * a value, or sent without a flag. Nothing here checks that the two agree.
     */
    private final Boolean categoryIdModified;

    private final Boolean titleModified;

    private final Boolean bodyTextModified;

    private final Boolean prohibitCommentsModified;

    private final Boolean prohibitCounsellingModified;

    private final Boolean backgroundImageIdModified;

    private final Boolean visibilityModified;

    private final Boolean anonymousModified;

    /**
     * After storyId, arguments come in value-then-flag pairs (categoryId, categoryIdModified,
     * title, titleModified, and so on). Many neighbouring parameters are Boolean, so swapped
     * positions still compile.
     */
    public UpdateStoryRequest(final Context context, String storyId, String categoryId, Boolean categoryIdModified, String title, Boolean titleModified, String bodyText, Boolean bodyTextModified, Boolean prohibitComments, Boolean prohibitCommentsModified, Boolean prohibitCounselling, Boolean prohibitCounsellingModified, String backgroundImageId, Boolean backgroundImageIdModified, Integer visibility, Boolean visibilityModified, Boolean anonymous, Boolean anonymousModified, com.android.volley.Response.Listener<NoDataResponseF> listener, com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> apiRequest) {
        super(context, AppConfig.getApiUrl() + "/api/update-story", listener, errorListener, apiRequest);

        this.storyId = storyId;
        this.categoryId = categoryId;
        this.title = title;
        this.bodyText = bodyText;
        this.prohibitComments = prohibitComments;
        this.prohibitCounselling = prohibitCounselling;
        this.backgroundImageId = backgroundImageId;
        this.visibility = visibility;
        this.anonymous = anonymous;

        this.categoryIdModified = categoryIdModified;
        this.titleModified = titleModified;
        this.bodyTextModified = bodyTextModified;
        this.prohibitCommentsModified = prohibitCommentsModified;
        this.prohibitCounsellingModified = prohibitCounsellingModified;
        this.backgroundImageIdModified = backgroundImageIdModified;
        this.visibilityModified = visibilityModified;
        this.anonymousModified = anonymousModified;
    }

    @Override
    protected Class<NoDataResponseF> getResponseClass() {
        return NoDataResponseF.class;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // Booleans become "true" or "false", and visibility becomes its decimal text. For example,
        // title "Hello", titleModified true and visibility 2 give title=Hello, title_modified=true
        // and visibility=2.
        Map<String, String> params = new HashMap<>();
        if(storyId != null) params.put("id", storyId);
        if(categoryId != null) params.put("category_id", categoryId);
        if(title != null) params.put("title", title);
        if(bodyText != null) params.put("body_text", bodyText);
        if(prohibitComments != null) params.put("is_prohibit_comments", String.valueOf(prohibitComments));
        if(prohibitCounselling != null) params.put("is_prohibit_counselling", String.valueOf(prohibitCounselling));
        if(backgroundImageId != null) params.put("background_image_id", backgroundImageId);
        if(visibility != null) params.put("visibility", String.valueOf(visibility));
        // The anonymous value goes out as is_anonym, and its flag as is_anonym_modified.
        if(anonymous != null) params.put("is_anonym", String.valueOf(anonymous));

        // Each flag key is its value key plus _modified, keeping the is_ prefix where the value
        // key has one.
        if(categoryIdModified != null) params.put("category_id_modified", String.valueOf(categoryIdModified));
        if(titleModified != null) params.put("title_modified", String.valueOf(titleModified));
        if(bodyTextModified != null) params.put("body_text_modified", String.valueOf(bodyTextModified));
        if(prohibitCommentsModified != null) params.put("is_prohibit_comments_modified", String.valueOf(prohibitCommentsModified));
        if(prohibitCounsellingModified != null) params.put("is_prohibit_counselling_modified", String.valueOf(prohibitCounsellingModified));
        if(backgroundImageIdModified != null) params.put("background_image_id_modified", String.valueOf(backgroundImageIdModified));
        if(visibilityModified != null) params.put("visibility_modified", String.valueOf(visibilityModified));
        if(anonymousModified != null) params.put("is_anonym_modified", String.valueOf(anonymousModified));

        return params;
    }
}
