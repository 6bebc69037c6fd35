/*
 * Gson model that reads the careers array into Career objects, which carry only a title.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CareerListResponse extends BaseResponse {
	@SerializedName("careers")
	public List<Career> careers;

	public class Career {
		@SerializedName("title")
		public String title;
	}
}
