/*
 * Gson model that reads the bgms array into BgmInfo objects, each of which holds only the url
 * string.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BgmListResponse extends BaseResponse {
	@SerializedName("bgms")
	public List<BgmInfo> bgms;

	public class BgmInfo {
		@SerializedName("url")
		public String url;
	}
}
