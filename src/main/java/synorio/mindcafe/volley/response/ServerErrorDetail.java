/*
 * One server error entry, read from clazz and message and exposed through getters. The static
 * strings are values that can be compared with getClazz(). Because it extends BaseResponse, each
 * entry also has its own errors field.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ServerErrorDetail extends BaseResponse {

    public static String INTERNAL_SERVER_ERROR = "InternalServerError";
    public static String USER_NOT_IDENTIFIED = "UserNotIdentifiedException";
    public static String WITHDRAWN_USER = "WithdrawnUserException";
    public static String PERMISSION_DENIED = "PermissionDeniedException";

    @SerializedName("clazz")
    private String clazz;

    @SerializedName("message")
    private String message;

    public String getClazz() {
        return clazz;
    }

    public String getMessage() {
        return message;
    }

}
