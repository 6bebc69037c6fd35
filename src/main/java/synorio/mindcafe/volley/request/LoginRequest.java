/*
 * Sends a POST to the login endpoint and decodes the reply as AuthenticatedUserResponse. The body
 * carries either credentials supplied by the caller or those stored in UserProperties, together
 * with app and device details. Both constructors read every value up front into final fields, so
 * the request reflects device state at construction, not at send time. getParams then turns the
 * non-null fields into form keys and skips the null ones.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.google.firebase.iid.FirebaseInstanceId;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.response.AuthenticatedUserResponse;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends PostRequest<AuthenticatedUserResponse> {

    private final String loginId;

    private final String loginPassword;

    private final String appId;

    private final String appVersionName;

    private final String appVersionCode;

    /**
     * Holds AppConfig.getFcmToken(), sent as app_instance_id. It is kept apart from mtid, which
     * comes from FirebaseInstanceId.
     */
    private final String appInstanceId;

    private final String deviceId;

    private final String osName;

    /**
     * Holds DeviceInfo.getAdvertisingId, sent under the key imei.
     */
    private final String imei;

    /**
     * Holds the FirebaseInstanceId token, sent as mtid.
     */
    private final String mtid;

    /**
     * Holds DeviceInfo.getNetworkType, sent as medi.
     */
    private final String medi;

    /**
     * Holds DeviceInfo.getCarrierName, sent as imsi.
     */
    private final String imsi;

    private final String deviceInfo;

    private final String authMethod;

    private final String authToken;

    public LoginRequest(final Context context, String loginId, String loginPassword, String authMethod, String authToken, com.android.volley.Response.Listener<AuthenticatedUserResponse> listener, com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> likesRequest) {
        // Both constructors build the URL with buildApiUrl(true), while the other requests here
        // use getApiUrl().
        super(context, AppConfig.buildApiUrl(true) + "/api/login", listener, errorListener, likesRequest);
        
        final String appVersionName = AppConfig.getVersionName(context);
        final String appVersionCode  = AppConfig.getVersionCode(context);
        final String appInstanceId = AppConfig.getFcmToken();
        final String deviceId = DeviceInfo.getAndroidId(context);
        final String os = DeviceInfo.osName;
        final String imei = DeviceInfo.getAdvertisingId(context);
        final String medi = DeviceInfo.getNetworkType(context);
        // FirebaseInstanceId.getToken() returns null until a token exists; in that case getParams
        // leaves mtid out.
        final String mtid = FirebaseInstanceId.getInstance().getToken();
        final String imsi = DeviceInfo.getCarrierName(context);
        final String deviceInfo = DeviceInfo.getDeviceInfoJson();

        this.loginId = loginId;
        this.loginPassword = loginPassword;
        // The platform constant is stored as text so that getParams can put it into a String map.
        this.appId = String.valueOf(AppConfig.PLATFORM_ANDROID);
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appInstanceId = appInstanceId;
        this.deviceId = deviceId;
        this.osName = os;
        this.imei = imei;
        this.mtid = mtid;
        this.medi = medi;
        this.imsi = imsi;
        this.deviceInfo = deviceInfo;
        this.authMethod = authMethod;
        this.authToken = authToken;
    }

    @Override
    protected Class<AuthenticatedUserResponse> getResponseClass() {
        return AuthenticatedUserResponse.class;
    }

    /**
     * Every field is optional: a null one is left out rather than sent empty. A login with only
     * authMethod and authToken set, and no id or password, therefore sends auth_method and
     * auth_token plus whichever device keys were found.
     */
    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        if(loginId != null) params.put("login_id", loginId);
        if(loginPassword != null) params.put("login_pwd", loginPassword);
        if(appId != null) params.put("app",  appId);
        if(appVersionName != null) params.put("app_version_name", appVersionName);
        if(appVersionCode != null) params.put("app_version_code", appVersionCode);
        if(appInstanceId != null) params.put("app_instance_id", appInstanceId);
        if(deviceId != null) params.put("device_id", deviceId);
        if(osName != null) params.put("os", osName);
        if(imei != null) params.put("imei", imei);
        if(mtid != null) params.put("mtid", mtid);
        if(medi != null) params.put("medi", medi);
        if(imsi != null) params.put("imsi", imsi);
        if(deviceInfo != null) params.put("device_info", deviceInfo);
        if(authMethod != null) params.put("auth_method", authMethod);
        if(authToken != null) params.put("auth_token", authToken);

        return params;
    }

    /**
     * Marks every login request as cacheable; nothing in this class varies the answer.
     */
    @Override
    public boolean isCacheable() {
        return true;
    }

    // Logs in again with the credentials stored on the device.
    public LoginRequest(final Context context, com.android.volley.Response.Listener<AuthenticatedUserResponse> listener, com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> likesRequest) {
        super(context, AppConfig.buildApiUrl(true) + "/api/login", listener, errorListener, likesRequest);

        // Credentials come from UserProperties in decoded form and go out as login_id and
        // login_pwd, the same keys the explicit constructor uses.
        final String loginId = UserProperties.getDecodedEmail(context);
        final String loginPassword = UserProperties.getDecodedPassword(context);

        final String appVersionName = AppConfig.getVersionName(context);
        // Unlike the other constructor, String.valueOf turns a null version code into the text
        // "null", which getParams then sends instead of omitting.
        final String appVersionCode  = String.valueOf(AppConfig.getVersionCode(context));
        final String appInstanceId = AppConfig.getFcmToken();
        final String deviceId = DeviceInfo.getAndroidId(context);
        final String os = DeviceInfo.osName;
        final String imei = DeviceInfo.getAdvertisingId(context);
        final String mtid = FirebaseInstanceId.getInstance().getToken();
        final String medi = DeviceInfo.getNetworkType(context);
        final String imsi = DeviceInfo.getCarrierName(context);
        final String deviceInfo = DeviceInfo.getDeviceInfoJson();
        // The stored auth method and token are sent as well, so whichever of password or token is
        // stored reaches the server.
        final String authMethod = UserProperties.getAuthMethod(context);
        final String authToken = UserProperties.getAuthToken(context);

        this.loginId = loginId;
        this.loginPassword = loginPassword;
        this.appId = String.valueOf(AppConfig.PLATFORM_ANDROID);
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.appInstanceId = appInstanceId;
        this.deviceId = deviceId;
        this.osName = os;
        this.imei = imei;
        this.mtid = mtid;
        this.medi = medi;
        this.imsi = imsi;
        this.deviceInfo = deviceInfo;
        this.authMethod = authMethod;
        this.authToken = authToken;

    }
}
