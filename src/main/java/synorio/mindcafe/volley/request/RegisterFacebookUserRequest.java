/*
 * Builds a POST that registers a user through the register-user-with-facebook endpoint and decodes
 * the reply as a LoginStatusResponse. The constructor combines the caller's account and profile
 * values with app and device details it reads itself from AppConfig, DeviceInfo and Firebase, and
 * stores everything in final fields. getParams later turns each non-null field into a
 * string-valued form parameter. auth_method is always sent as "account".
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.volley.response.LoginStatusResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * RegisterFacebookUserRequest
 * 新規登録（フェイスブック）API用リクエスト
 */
public class RegisterFacebookUserRequest extends PostRequest<LoginStatusResponse> {
    /**
     * Every field is final and set once in the constructor; getParams only reads them, so an
     * instance sends the same parameters whenever Volley asks for them.
     */
    private final String authSessionId;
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
     * @param authSessionId   String 認証セッションID
     * @param loginId         String ログインID
     * @param loginPassword   String ログインパスワード
     * @param nickname        String ニックネーム
     * @param birthYear       Integer 生まれ年
     * @param gender          Boolean 性別
     * @param transfer        Boolean transfer フラグ
     * @param login           Boolean login フラグ
     * @param successListener Response.Listener レスポンスリスナ(成功時のコールバック)
     * @param errorListener   Response.ErrorListener レスポンスエラー時のコールバックリスナ(エラー時のコールバック)
     * @param parentTag       ParentTag('/api') 共通のURL,タグ等 設定が期待される
     */
    public RegisterFacebookUserRequest(Context context, String authSessionId,
                                       String loginId, String loginPassword,
                                       String nickname, Integer birthYear, Boolean gender,
                                       Boolean transfer, Boolean login,
                                       Response.Listener<LoginStatusResponse> successListener,
                                       Response.ErrorListener errorListener, ApiRequest<?> parentTag) {
        super(context, AppConfig.buildApiUrl(true) + "/api/register-user-with-facebook",
                successListener, errorListener, parentTag);

        // Device and app values are read here, once, at construction, and getParams reuses the
        // stored values. A token or network type that changes between construction and sending is
        // therefore not reflected.
        String appVersionName = AppConfig.getVersionName(context);
        String appVersionCode = AppConfig.getVersionCode(context);
        String appInstanceId = AppConfig.getFcmToken();
        String deviceId = DeviceInfo.getAndroidId(context);
        String os = DeviceInfo.osName;
        // The imei parameter is filled from DeviceInfo.getAdvertisingId and mtid from
        // FirebaseInstanceId.getToken. getToken returns null while no token exists yet, in which
        // case the mtid key is simply dropped.
        String imei = DeviceInfo.getAdvertisingId(context);
        String mtid = FirebaseInstanceId.getInstance().getToken();
        String medi = DeviceInfo.getNetworkType(context);
        String imsi = DeviceInfo.getCarrierName(context);
        String deviceInfo = DeviceInfo.getDeviceInfoJson();

        this.authSessionId = authSessionId;
        this.loginId = loginId;
        this.loginPassword = loginPassword;
        // app is the platform constant converted with String.valueOf, so it is never null and
        // always present in the parameters.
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
        // authMethod is fixed here instead of being a constructor argument, so this request always
        // sends auth_method=account.
        this.authMethod = "account";
        this.transfer = transfer;
        this.login = login;
    }

    /**
     * レスポンスクラス
     *
     * @return ResponseClass
     */
    @Override
    protected Class<LoginStatusResponse> getResponseClass() {
        return LoginStatusResponse.class;
    }

    /**
     * 親クラスの getParams() をオーバーライド
     *
     * @return Map 変換後のパラメータ
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Parameters are sent as strings, so the Integer and Boolean fields are converted:
        // birthYear 1990 becomes "1990" and gender true becomes "true". Any null field, whether
        // from the caller or from a device lookup, is omitted rather than sent as the text "null".
        Map<String, String> paramMap = new HashMap<>();

        if (authSessionId != null) paramMap.put("auth_session_id", authSessionId);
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
