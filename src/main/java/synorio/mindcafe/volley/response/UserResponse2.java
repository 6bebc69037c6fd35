/*
 * Binds the user key to MyProfile, the same shape MeResponse reads.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class UserResponse2 extends BaseResponse {
	@SerializedName("user")
	public MyProfile user;
}
