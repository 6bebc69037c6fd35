/*
 * POSTs a Facebook access token to the auth-facebook endpoint and parses the reply as a
 * FacebookLoginResponse. Alongside the token it sends the platform code, the FCM token, the OS
 * name, an optional mtid and a login flag. getParams assembles all of these from fields set at
 * construction.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.volley.response.FacebookLoginResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class FacebookAuthRequest extends PostRequest<FacebookLoginResponse> {
    private final String accessToken;
    /**
     * The platform, FCM token and OS name are read by field initializers, which run when the
     * request object is built. A token that changes after that point is therefore not picked up by
     * this request.
     */
    private final Integer app = AppConfig.PLATFORM_ANDROID;
    private final String appInstanceId = AppConfig.getFcmToken();
    private final String os = DeviceInfo.osName;
    private final boolean login;
    private final String mtid;

    public FacebookAuthRequest(Context context,
                               String accessToken,
                               boolean login,
                               String mtid,
                               Response.Listener<FacebookLoginResponse> listener,
                               Response.ErrorListener errorListener,
                               ApiRequest<?> parentRequest) {
        super(context, AppConfig.buildApiUrl(true) + "/api/auth-facebook", listener, errorListener, parentRequest);
        this.accessToken = accessToken;
        this.login = login;
        this.mtid = mtid;
    }

    @Override
    protected Class<FacebookLoginResponse> getResponseClass() {
        return FacebookLoginResponse.class;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<String, String>();
        if (accessToken != null) {
            map.put("access_token", accessToken);
        }
        if (app != null) {
            map.put("app", String.valueOf(app));
        }
        if (appInstanceId != null) {
            map.put("app_instance_id", appInstanceId);
        }
        if (os != null) {
            map.put("os", os);
        }
        if (mtid != null) {
            map.put("mtid", mtid);
        }
        // Unlike the other fields, login is sent on every call, as the string "true" or "false",
        // because a primitive boolean cannot be null.
        if (login) {
            map.put("login", "true");
        } else {
            map.put("login", "false");
        }
        return map;
    }

}
