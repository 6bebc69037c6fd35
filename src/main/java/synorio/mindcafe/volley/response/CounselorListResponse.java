package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.CounselorProfile;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CounselorListResponse extends BaseResponse {
	@SerializedName("counselors")
	public List<CounselorProfile> b;

	@SerializedName("counselor")
	public CounselorProfile c;

	@SerializedName("next_p")
	public String d;

	@SerializedName("next_rt")
	public Long e;

	/**
	 * The ccca cursor fields are distinct from the plain next_ fields and may each be null.
	 */
	@SerializedName("next_ccca_lsut")
	public Long f;

	@SerializedName("next_ccca_p")
	public String g;

	@SerializedName("next_ccca_rt")
	public Long h;

	@SerializedName("next_lsut")
	public Long i;

	/**
	 * next_sc is Integer here but Long in StoryFeedResponse; the two types differ.
	 */
	@SerializedName("next_sc")
	public Integer j;

	@SerializedName("next_rp")
	public String k;

	@SerializedName("next_rv")
	public String l;
}
