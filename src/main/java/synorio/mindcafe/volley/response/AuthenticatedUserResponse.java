/*
 * Gson model for a reply that carries an is_authenticated flag and a MyProfile under the me key,
 * on top of BaseResponse.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class AuthenticatedUserResponse extends BaseResponse {

	@SerializedName("is_authenticated")
	public Boolean isAuthenticated;

	@SerializedName("me")
	public MyProfile me;

}
