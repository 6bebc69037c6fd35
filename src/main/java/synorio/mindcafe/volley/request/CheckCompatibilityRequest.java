/*
 * Builds GET requests that send app and OS identification as query parameters to the
 * check-compatibility endpoint, and decodes the reply as an AppVersionResponse. Callers fill a
 * CheckCompatibilityParams and pass it to the static factory. The factory turns it into a map with
 * toMap, renders that with the inherited toQueryString and appends the result to the base URL. The
 * public constructor takes a ready URL instead, so it can also be used with a URL built elsewhere.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.Response;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.AppVersionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 新しいバージョンの アプリがアップデートされていないか チェックするためのAPI通信用クラス
 * Volley の GetRequestクラス を拡張して作成
 */

public class CheckCompatibilityRequest extends GetRequest<AppVersionResponse> {

    /** APIパス */
    private static final String CHECK_COMPATIBILITY_PATH = "/api/check-compatibility";

    /**
     * コンストラクタ
     *
     * @param context     Context カレントコンテキスト
     * @param url         String API の URL
     * @param listener    Response.Listener レスポンスリスナ
     * @param errListener Response.Error レスポンスエラー時のコールバックリスナ
     * @param parentTag   ParentTag('/api') 共通のURL,タグ等 設定が期待される
     */
    public CheckCompatibilityRequest(Context context, String url,
                                     Response.Listener<AppVersionResponse> listener,
                                     Response.ErrorListener errListener,
                                     ApiRequest<?> parentTag) {
        super(context, url, listener, errListener, parentTag);
    }

    /**
     * アップデート有無（互換性がないか）チェックAPIのフルURLを返す
     *
     * @return String フルURL
     */
    public static String getCheckCompatibilityUrl() {
        // Built on each call from AppConfig's current API base, so it follows any change to that
        // base.
        return AppConfig.getApiUrl() + CHECK_COMPATIBILITY_PATH;
    }

    /**
     * ファクトリーメソッド
     * CheckCompatibility リクエストを作成する
     *
     * @param context     Context
     * @param params      {CheckCompatibilityParams}
     * @param listener    Listener
     * @param errListener ErrorListener
     * @return CheckCompatibilityRequest
     */
    public static CheckCompatibilityRequest createCheckCompatibilityRequest(Context context,
                                                                            CheckCompatibilityParams params,
                                                                            Response.Listener<AppVersionResponse> listener,
                                                                            Response.ErrorListener errListener) {

        // A null params is replaced by an empty one, whose toMap yields an empty map, so the
        // request carries only what toQueryString produces for no entries.
        if (params == null) {
            params = new CheckCompatibilityParams();
        }

        Map<String, Object> map = params.toMap();

        // The query string is appended directly after the path with no separator added here, so
        // any separator between path and query must come from toQueryString.
        String queryString = toQueryString(map);

        CheckCompatibilityRequest request;
        // parentTag is passed as null, so requests made by this factory carry no parent tag.
        request = new CheckCompatibilityRequest(context,
                getCheckCompatibilityUrl() + queryString,
                listener,
                errListener,
                null);

        return request;
    }

    /**
     * アップデート有無（互換性がないか）チェックAPIのレスポンスを
     * AppVersionResponseに格納して返す
     *
     * @return Class<AppVersionResponse>
     */
    @Override
    protected Class<AppVersionResponse> getResponseClass() {
        return AppVersionResponse.class;
    }

    /**
     * CheckCompatibilityParams
     * 各種パラメータを設定するためのバリューオブジェクト
     */
    public static class CheckCompatibilityParams extends BaseParams {
        /** APPID */
        public Integer appId;
        /** APPバージョン名 */
        public String appVersionName;
        /** APPバージョンコード */
        public String appVersionCode;
        /** OS */
        public String os;

        /**
         * パラメータを Map 形式に変換して、返す
         *
         * @return Map 変換後のパラメータ
         */
        @Override
        public Map<String, Object> toMap() {

            // Only non-null fields are added, so unset values are left out rather than sent empty;
            // for example appId 3 and os "android" with the other two unset give {app=3,
            // os=android}. A HashMap keeps no insertion order.
            Map<String, Object> map = new HashMap<String, Object>();

            if (getAppId() != null) {
                map.put("app", getAppId());
            }
            if (getAppVersionName() != null) {
                map.put("app_version_name", getAppVersionName());
            }
            if (getAppVersionCode() != null) {
                map.put("app_version_code", getAppVersionCode());
            }
            if (getOs() != null) {
                map.put("os", getOs());
            }

            return map;
        }

        /**
         * ゲッター・セッター
         */

        public Integer getAppId() {
            return appId;
        }

        public String getAppVersionCode() {
            return appVersionCode;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public String getOs() {
            return os;
        }

        public void setAppId(Integer appId) {
            this.appId = appId;
        }

        public void setAppVersionCode(String appVersionCode) {
            this.appVersionCode = appVersionCode;
        }

        public void setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
        }

        public void setOs(String os) {
            this.os = os;
        }

    }

}
