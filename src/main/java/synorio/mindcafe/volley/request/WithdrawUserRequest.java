/*
 * POST request to the withdraw-user endpoint. The caller gives the user id and password. The
 * constructor reads the account email, the push token, the app version, and device and network
 * details from UserProperties, AppConfig and DeviceInfo, then keeps them in final fields.
 * getParams sends every non-null value as a form field, and the reply is decoded into
 * NoDataResponseH.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.response.NoDataResponseH;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class WithdrawUserRequest extends PostRequest<NoDataResponseH> {
	@Override protected Class<NoDataResponseH> getResponseClass() { return NoDataResponseH.class; }

    private final String userId;
    private final String loginId;
	private final String loginPassword;
    private final String appInstanceId;
    private final String appVersionCode;
    private final String appVersionName;
    private final String deviceId;
    private final String os;
    private final String imei;
    private final String medium;
    private final String imsi;
    private final String deviceInfo;
	private final String authMethod;

	/**
	 * All device and account values are read once here, not when the request is sent, so later
	 * changes are not picked up.
	 */
	public WithdrawUserRequest(Context context, String userId, String loginPassword, Response.Listener<NoDataResponseH> listener, Response.ErrorListener errorListener, ApiRequest<?> parent) {
        super(context, AppConfig.buildApiUrl(true) + "/api/withdraw-user", listener, errorListener, parent);

        // Becomes loginId, which is sent as login_id.
        String email = UserProperties.getDecodedEmail(context);
        String appInstanceId = AppConfig.getFcmToken();
        String appVersionCode = AppConfig.getBuildNumber(context);
        String appVersionName = AppConfig.getDisplayVersion(context);
        String deviceId = DeviceInfo.getAndroidId(context);
        String os = DeviceInfo.osName;
        // The field named imei holds the advertising id read here.
        String imei = DeviceInfo.getAdvertisingId(context);
        String medium = DeviceInfo.getNetworkType(context);
        // The field named imsi holds the carrier name read here.
        String imsi = DeviceInfo.getCarrierName(context);
        String deviceInfo = DeviceInfo.getDeviceInfoJson();
        String authMethod = UserProperties.getAuthMethod(context);

        this.userId = userId;
        this.loginId = email;
        this.loginPassword = loginPassword;
        this.appInstanceId = appInstanceId;
        this.appVersionCode = appVersionCode;
        this.appVersionName = appVersionName;
        this.deviceId = deviceId;
        this.os = os;
        this.imei = imei;
        this.medium = medium;
        this.imsi = imsi;
        this.deviceInfo = deviceInfo;
        this.authMethod = authMethod;
    }

	/**
	 * Each non-null field is sent under a snake_case key. medium goes out as "medi". A null
	 * password or email is simply left out.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String, String> params = new HashMap<>();
		if(this.userId != null) {
			params.put("user_id", userId);
		}
		if(this.loginId != null) {
			params.put("login_id", loginId);
		}
		if(this.loginPassword != null) {
			params.put("login_pwd", loginPassword);
		}
		if(this.appInstanceId != null) {
			params.put("app_instance_id", appInstanceId);
		}
		if(this.appVersionCode != null) {
			params.put("app_version_code", appVersionCode);
		}
		if(this.appVersionName != null) {
			params.put("app_version_name", appVersionName);
		}
		if(this.deviceId != null) {
			params.put("device_id", deviceId);
		}
		if(this.os != null) {
			params.put("os", os);
		}
		if(this.imei != null) {
			params.put("imei", imei);
		}
		if(this.medium != null) {
			params.put("medi", medium);
		}
		if(this.imsi != null) {
			params.put("imsi", imsi);
		}
		if(this.deviceInfo != null) {
			params.put("device_info", deviceInfo);
		}
		if(this.authMethod != null) {
			params.put("auth_method", authMethod);
		}

		return params;
	}
}
