/*
 * Gson model that wraps a MyProfile read from the user key.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class MeResponse extends BaseResponse{

    @SerializedName("user")
    public MyProfile user;

}
