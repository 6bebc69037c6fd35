/*
 * Holds the same two string fields as ErrorResponse, err_yn and err_msg, in a separate
 * BaseResponse subclass.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponseB extends BaseResponse {

	@SerializedName("err_yn")
	public String errYn;

	@SerializedName("err_msg")
	public String errMsg;

}
