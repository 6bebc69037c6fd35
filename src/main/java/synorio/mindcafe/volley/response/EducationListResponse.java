/*
 * Gson model that reads the educations array into educationList, where each Education holds only a
 * title.
 */
package synorio.mindcafe.volley.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class EducationListResponse extends BaseResponse {
	@SerializedName("educations")
	public List<Education> educationList;

	public class Education {
		@SerializedName("title")
		public String title;
	}
}
