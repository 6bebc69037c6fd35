/*
 * Builds a POST to the register-user endpoint that creates an account from a login ID and
 * password, and decodes the reply as a UserResponse. The constructor merges the caller's account,
 * profile and flag values with app and device details it fetches itself, and keeps all of them in
 * final fields. getParams converts each non-null field into a string form parameter. Unlike the
 * Facebook variant, it sends no auth_session_id and takes auth_method from the caller.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.volley.response.UserResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * RegisterUserRequest
 * 新規登録（フェイスブックを利用しない場合）API用リクエスト
 */
public class RegisterUserRequest extends PostRequest<UserResponse> {
    /**
     * Fields are final and written only by the constructor; getParams reads them without changing
     * them.
     */
    private final String loginId;
    private final String loginPassword;
    private final String app;
    private final String appVersionName;
    private final String appVersionCode;
    private final String appInstanceId;
    private final String deviceId;
    private final String os;
    private final String imei;
    private final String mtid;
    private final String medi;
    private final String imsi;
    private final String deviceInfo;
    private final String nickname;
    private final Integer birthYear;
    private final Boolean gender;
    private final String authMethod;
    private final Boolean transfer;
    private final Boolean login;

    /**
     * コンストラクタ
     *
     * @param context         Context
     * @param loginId         String ログインID
     * @param loginPassword   String ログインパスワード
     * @param nickname        String ニックネーム
     * @param birthYear       Integer 生まれ年
     * @param gender          Boolean 性別
     * @param authMethod      String 認証方法
     * @param transfer        Boolean transfer フラグ
     * @param login           Boolean login フラグ
     * @param successListener Response.Listener Response レスポンスリスナ
     * @param errorListener   Response.ErrorListener Response エラー時のコールバックリスナ
     * @param parentTag       ParentTag( '/api' ) 共通のURL,タグ等 設定が期待される
     */
    public RegisterUserRequest(Context context,
                               String loginId, String loginPassword,
                               String nickname, Integer birthYear, Boolean gender, String authMethod,
                               Boolean transfer, Boolean login,
                               Response.Listener<UserResponse> successListener,
                               Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, AppConfig.buildApiUrl(true) + "/api/register-user",
                successListener, errorListener, parentTag);

        // These lookups run once, during construction, and their results are what getParams sends
        // later. A value that becomes available afterwards, such as a Firebase token, is not
        // picked up by an existing instance.
        String appVersionName = AppConfig.getVersionName(context);
        String appVersionCode = AppConfig.getVersionCode(context);
        String appInstanceId = AppConfig.getFcmToken();
        String deviceId = DeviceInfo.getAndroidId(context);
        String os = DeviceInfo.osName;
        // The imei value comes from DeviceInfo.getAdvertisingId and mtid from
        // FirebaseInstanceId.getToken. A null result from any of these lookups just drops its key
        // in getParams.
        String imei = DeviceInfo.getAdvertisingId(context);
        String mtid = FirebaseInstanceId.getInstance().getToken();
        String medi = DeviceInfo.getNetworkType(context);
        String imsi = DeviceInfo.getCarrierName(context);
        String deviceInfo = DeviceInfo.getDeviceInfoJson();

        this.loginId = loginId;
        this.loginPassword = loginPassword;
        this.app = String.valueOf(AppConfig.PLATFORM_ANDROID);
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.appInstanceId = appInstanceId;
        this.deviceId = deviceId;
        this.os = os;
        this.imei = imei;
        this.mtid = mtid;
        this.medi = medi;
        this.imsi = imsi;
        this.deviceInfo = deviceInfo;
        this.nickname = nickname;
        this.birthYear = birthYear;
        this.gender = gender;
        // authMethod is passed through as given; if the caller passes null, no auth_method key is
        // sent.
        this.authMethod = authMethod;
        this.transfer = transfer;
        this.login = login;
    }

    /**
     * レスポンスクラス
     *
     * @return ResponseClass
     */
    @Override
    protected Class<UserResponse> getResponseClass() {
        return UserResponse.class;
    }

    /**
     * 親クラスの getParams() をオーバーライド
     *
     * @return Map 変換後のパラメータ
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Each value is added only when non-null, and non-string fields go through String.valueOf:
        // birthYear 2001 gives "2001", gender false gives "false", login true gives "true". app is
        // always present because it is built from a constant with String.valueOf.
        Map<String, String> paramMap = new HashMap<>();

        if (loginId != null) paramMap.put("login_id", loginId);
        if (loginPassword != null) paramMap.put("login_pwd", loginPassword);
        if (app != null) paramMap.put("app", app);
        if (appVersionName != null) paramMap.put("app_version_name", appVersionName);
        if (appVersionCode != null) paramMap.put("app_version_code", appVersionCode);
        if (appInstanceId != null) paramMap.put("app_instance_id", appInstanceId);
        if (deviceId != null) paramMap.put("device_id", deviceId);
        if (os != null) paramMap.put("os", os);
        if (imei != null) paramMap.put("imei", imei);
        if (mtid != null) paramMap.put("mtid", mtid);
        if (medi != null) paramMap.put("medi", medi);
        if (imsi != null) paramMap.put("imsi", imsi);
        if (deviceInfo != null) paramMap.put("device_info", deviceInfo);

        if (nickname != null) paramMap.put("nickname", nickname);
        if (birthYear != null) paramMap.put("birth_year", String.valueOf(birthYear));
        if (gender != null) paramMap.put("gender", String.valueOf(gender));

        if (authMethod != null) paramMap.put("auth_method", authMethod);
        if (transfer != null) paramMap.put("transfer", String.valueOf(transfer));
        if (login != null) paramMap.put("login", String.valueOf(login));

        return paramMap;
    }
}
