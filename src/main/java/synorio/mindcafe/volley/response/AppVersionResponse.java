/*
 * Maps the latest object of a version reply into AppVersionInfo, which holds a version name, a
 * forced version name, an update_text and a forced_text.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AppVersionResponse extends BaseResponse {

    public class AppVersionInfo {

        @SerializedName("app_version_name")
        public String appVersionName;

        @SerializedName("forced_version_name")
        public String forcedVersionName;

        @SerializedName("update_text")
        public String updateText;

        @SerializedName("forced_text")
        public String forcedText;
    }

    /**
     * Null when the reply has no latest object.
     */
    @SerializedName("latest")
    public AppVersionInfo latest;
}
