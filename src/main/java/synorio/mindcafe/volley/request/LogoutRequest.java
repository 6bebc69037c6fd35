/*
 * Sends a POST to the logout endpoint with the app id, instance id, device id and OS name supplied
 * by the caller, and decodes the reply as NoDataResponseE.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseE;

import java.util.HashMap;
import java.util.Map;

public class LogoutRequest extends PostRequest<NoDataResponseE> {

    private final String appId;

    private final String instanceId;

    private final String deviceId;

    private final String osName;

    /**
     * Stores the four identifiers as given; unlike LoginRequest, it reads no device values here.
     */
    public LogoutRequest(final Context context, String appId, String instanceId, String deviceId, String osName, com.android.volley.Response.Listener<NoDataResponseE> listener, com.android.volley.Response.ErrorListener errorListener, final ApiRequest<?> apiRequest) {
        super(context, AppConfig.getApiUrl() + "/api/logout", listener, errorListener, apiRequest);
        this.appId = appId;
        this.instanceId = instanceId;
        this.deviceId = deviceId;
        this.osName = osName;
    }

    @Override
    protected Class<NoDataResponseE> getResponseClass() {
        return NoDataResponseE.class;
    }

    /**
     * Keys are shortened (app, iid, did, os), and any null value is left out, so passing only a
     * deviceId sends just did.
     */
    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        if(appId != null) params.put("app",  appId);
        if(instanceId != null) params.put("iid", instanceId);
        if(deviceId != null) params.put("did", deviceId);
        if(osName != null) params.put("os", osName);
        return params;
    }
}
