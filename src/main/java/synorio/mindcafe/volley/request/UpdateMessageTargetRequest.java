/*
 * POSTs device registration data to the update-message-target-id endpoint, with the reply parsed
 * as NoDataResponseD. The constructor captures the instance id, device id, OS and message target
 * id, and adds a fixed platform value. getParams turns the non-null values into form parameters.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.NoDataResponseD;

import java.util.HashMap;
import java.util.Map;

public class UpdateMessageTargetRequest extends
		PostRequest<NoDataResponseD> {

	private final String appInstanceId;
	private final String appId;
	private final String deviceId;
	private final String os;
	private final String messageTargetId;

	public UpdateMessageTargetRequest(Context context,
			String appInstanceId, String deviceId, String os,
			String messageTargetId, Listener<NoDataResponseD> listener,
			ErrorListener errorListener, ApiRequest<?> parent) {
		super(context,
				AppConfig.getApiUrl() + "/api/update-message-target-id",
				listener, errorListener, parent);
		// appId is not a constructor argument. It is always the string form of
		// AppConfig.PLATFORM_ANDROID, and String.valueOf never returns null, so the app parameter
		// is always sent.
		this.appId = String.valueOf(AppConfig.PLATFORM_ANDROID);
		this.appInstanceId = appInstanceId;
		this.deviceId = deviceId;
		this.os = os;
		this.messageTargetId = messageTargetId;
	}

	@Override
	protected Class<NoDataResponseD> getResponseClass() {
		return NoDataResponseD.class;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Apart from app, each value is sent only when non-null, under app_instance_id, device_id,
		// os and mtid.
		Map<String, String> params = new HashMap<String, String>();
		if (appId != null) {
			params.put("app", appId);
		}

		if (appInstanceId != null) {
			params.put("app_instance_id", appInstanceId);
		}

		if (deviceId != null) {
			params.put("device_id", deviceId);
		}

		if (os != null) {
			params.put("os", os);
		}

		if (messageTargetId != null) {
			params.put("mtid", messageTargetId);
		}

		return params;
	}

}
