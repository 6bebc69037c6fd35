/*
 * Abstract base for the response classes, holding the server's errors list of ServerErrorDetail
 * entries.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public abstract class BaseResponse {

    @SerializedName("errors")
    public List<ServerErrorDetail> errors;
}
