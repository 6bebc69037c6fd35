/*
 * Gson model that reads the user key as a UserProfile, not the MyProfile that MeResponse uses.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.UserProfile;
import com.google.gson.annotations.SerializedName;

public class UserInfoResponse extends BaseResponse {

	@SerializedName("user")
	public UserProfile user;

}
