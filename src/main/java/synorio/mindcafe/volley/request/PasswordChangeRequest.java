/*
 * POSTs orgPwd under org_pwd and pwd under pwd to the members pwd endpoint and parses the reply as
 * an UpdateStatusResponse. Both values are kept in final fields from construction until getParams
 * builds the parameter map.
 */
package synorio.mindcafe.volley.request;

import android.content.Context;

import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.volley.response.UpdateStatusResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class PasswordChangeRequest extends PostRequest<UpdateStatusResponse> {
    private final String orgPwd;
    private final String pwd;

    public PasswordChangeRequest(Context context,
                                 String orgPwd,
                                 String pwd,
                                 Response.Listener<UpdateStatusResponse> listener,
                                 Response.ErrorListener errorListener,
                                 ApiRequest<?> parentRequest) {
        super(context,
                AppConfig.buildApiUrl(true) + "/v1/members/pwd",
                listener,
                errorListener,
                parentRequest);
        this.orgPwd = orgPwd;
        this.pwd = pwd;
    }

    @Override
    protected Class<UpdateStatusResponse> getResponseClass() {
        return UpdateStatusResponse.class;
    }

    /**
     * A null value is omitted rather than sent, so the map can hold two, one or no entries.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        if (this.orgPwd != null) {
            map.put("org_pwd", this.orgPwd);
        }
        if (this.pwd != null) {
            map.put("pwd", this.pwd);
        }
        return map;
    }
}
