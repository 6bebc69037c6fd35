/*
 * Gson model that reads the banners JSON array into a list of DocumentInfo and adds nothing else
 * to BaseResponse.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.DocumentInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class BannerListResponse extends BaseResponse {
	@SerializedName("banners")
	public List<DocumentInfo> banners;
}
