/*
 * Gson model that reads the categories array into TranslatedName items and adds no other fields to
 * BaseResponse.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.TranslatedName;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CategoryListResponse extends BaseResponse {

	@SerializedName("categories")
	public List<TranslatedName> categories;

}
