/*
 * Holds public_notifications, each with an id, a message and a type_string, all kept as strings.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicNotificationsResponse extends BaseResponse {

    public class PublicNotification {
        @SerializedName("id")
        public String id;

        @SerializedName("message")
        public String message;

        @SerializedName("type_string")
        public String typeString;
    }

    @SerializedName("public_notifications")
    public List<PublicNotification> publicNotifications;
}
