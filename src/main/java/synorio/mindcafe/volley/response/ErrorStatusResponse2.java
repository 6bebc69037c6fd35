/*
 * Another BaseResponse subclass that binds only err_yn and err_msg as strings, matching the fields
 * of ErrorResponse.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ErrorStatusResponse2 extends BaseResponse {

	@SerializedName("err_yn")
	public String errYn;

	@SerializedName("err_msg")
	public String errMsg;

}
