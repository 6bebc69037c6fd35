/*
 * Holds the user profile as a MyProfile, which is null when the key is absent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class UserResponse extends BaseResponse {

    @SerializedName("user")
    public MyProfile user;
}
