/*
 * Gson model holding the err_yn flag and err_msg text, both kept as strings exactly as sent.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse extends BaseResponse {

	@SerializedName("err_yn")
	public String errYn;

	@SerializedName("err_msg")
	public String errMsg;

}
