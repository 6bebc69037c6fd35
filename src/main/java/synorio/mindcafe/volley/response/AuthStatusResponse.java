/*
 * Holds an is_authenticated Boolean and a MyProfile read from the me key; either is null when its
 * key is missing.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AuthStatusResponse extends BaseResponse {

    @SerializedName("is_authenticated")
    public Boolean isAuthenticated;

    @SerializedName("me")
    public MyProfile me;

}
