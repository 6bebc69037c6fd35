/*
 * Sends a POST to the update-user endpoint for one user's profile and notification settings, and
 * decodes the reply as UserInfoResponse. Each setting has a Modified flag paired with its value.
 * The constructor stores both unchanged, and getParams converts every non-null one to text and
 * leaves the nulls out. Profile values use plain keys and notification switches use
 * is_..._notification_enabled keys, each with a _modified twin.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class UpdateUserRequest extends PostRequest<UserInfoResponse> {

    /**
     * Sent as user_id; like every other field, it is omitted when null.
     */
    private final String userId;

    private final Boolean nicknameModified;

    private final String nickname;

    private final Boolean genderModified;

    /**
     * gender is a Boolean, so it is sent only as "true" or "false".
     */
    private final Boolean gender;

    private final Boolean birthYearModified;

    /**
     * Sent as the decimal text of the Integer, so 1990 becomes "1990".
     */
    private final Integer birthYear;

    /**
     * The five notification pairs share one pattern. For example, the comment pair goes out as
     * is_comment_notification_enabled_modified and is_comment_notification_enabled.
     */
    private final Boolean commentNotificationModified;

    private final Boolean commentNotificationEnabled;

    private final Boolean empathyNotificationModified;

    private final Boolean empathyNotificationEnabled;

    private final Boolean newsNotificationModified;

    private final Boolean newsNotificationEnabled;

    private final Boolean messageNotificationModified;

    private final Boolean messageNotificationEnabled;

    private final Boolean serviceNotificationModified;

    private final Boolean serviceNotificationEnabled;

    /**
     * Arguments come flag-first, each Modified flag before its value (nicknameModified, nickname,
     * and so on), the reverse of UpdateStoryRequest's order. With so many neighbouring Booleans, a
     * swapped pair still compiles.
     */
    public UpdateUserRequest(Context context, String userId, Boolean nicknameModified, String nickname, Boolean genderModified, Boolean gender, Boolean birthYearModified, Integer birthYear, Boolean commentNotificationModified, Boolean commentNotificationEnabled, Boolean empathyNotificationModified, Boolean empathyNotificationEnabled, Boolean newsNotificationModified, Boolean newsNotificationEnabled, Boolean messageNotificationModified, Boolean messageNotificationEnabled, Boolean serviceNotificationModified, Boolean serviceNotificationEnabled, com.android.volley.Response.Listener<UserInfoResponse> listener, com.android.volley.Response.ErrorListener errorListener, ApiRequest<?> apiRequest) {
        super(context, AppConfig.getApiUrl() + "/api/update-user", listener, errorListener, apiRequest);

        // Values are stored exactly as passed, and no check ties a flag to its value.
        this.userId = userId;
        this.nicknameModified = nicknameModified;
        this.nickname = nickname;
        this.genderModified = genderModified;
        this.gender = gender;
        this.birthYearModified = birthYearModified;
        this.birthYear = birthYear;
        this.commentNotificationModified = commentNotificationModified;
        this.commentNotificationEnabled = commentNotificationEnabled;
        this.empathyNotificationModified = empathyNotificationModified;
        this.empathyNotificationEnabled = empathyNotificationEnabled;
        this.newsNotificationModified = newsNotificationModified;
        this.newsNotificationEnabled = newsNotificationEnabled;
        this.messageNotificationModified = messageNotificationModified;
        this.messageNotificationEnabled = messageNotificationEnabled;
        this.serviceNotificationModified = serviceNotificationModified;
        this.serviceNotificationEnabled = serviceNotificationEnabled;
    }

    @Override
    protected Class<UserInfoResponse> getResponseClass() {
        return UserInfoResponse.class;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // Built fresh from the final fields on each call. For example, nicknameModified true with
        // nickname "Sky" and all else null gives exactly nickname_modified=true and nickname=Sky.
        // A true flag with a null value sends only the flag.
        Map<String, String> params = new HashMap<String, String>();
        if(userId != null) params.put("user_id", userId);
        if(nicknameModified != null) params.put("nickname_modified", String.valueOf(nicknameModified));
        if(nickname != null) params.put("nickname", nickname);
        if(genderModified != null) params.put("gender_modified", String.valueOf(genderModified));
        if(gender != null) params.put("gender", String.valueOf(gender));
        if(birthYearModified != null) params.put("birth_year_modified", String.valueOf(birthYearModified));
        if(birthYear != null) params.put("birth_year", String.valueOf(birthYear));
        if(commentNotificationModified != null) params.put("is_comment_notification_enabled_modified", String.valueOf(commentNotificationModified));
        if(commentNotificationEnabled != null) params.put("is_comment_notification_enabled", String.valueOf(commentNotificationEnabled));
        if(empathyNotificationModified != null) params.put("is_empathy_notification_enabled_modified", String.valueOf(empathyNotificationModified));
        if(empathyNotificationEnabled != null) params.put("is_empathy_notification_enabled", String.valueOf(empathyNotificationEnabled));
        if(newsNotificationModified != null) params.put("is_news_notification_enabled_modified", String.valueOf(newsNotificationModified));
        if(newsNotificationEnabled != null) params.put("is_news_notification_enabled", String.valueOf(newsNotificationEnabled));
        if(messageNotificationModified != null) params.put("is_message_notification_enabled_modified", String.valueOf(messageNotificationModified));
        if(messageNotificationEnabled != null) params.put("is_message_notification_enabled", String.valueOf(messageNotificationEnabled));
        if(serviceNotificationModified != null) params.put("is_service_notification_enabled_modified", String.valueOf(serviceNotificationModified));
        if(serviceNotificationEnabled != null) params.put("is_service_notification_enabled", String.valueOf(serviceNotificationEnabled));
        return params;
    }
}
