package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.PointLevel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Not a BaseResponse; it is held under the me or user keys of other responses.
 */
public class MyProfile {

	@SerializedName("auth_method_string")
	public String a;

	@SerializedName("auth_token")
	public String b;

	/**
	 * Boxed Integer and Boolean fields stay null when their keys are absent, so unbox only after a
	 * null check.
	 */
	@SerializedName("birth_year")
	public Integer c;

	@SerializedName("coffee_point")
	public Integer d;

	/**
	 * A boxed Boolean has three states: true, false and null when the key is absent.
	 */
	@SerializedName("gender")
	public Boolean e;

	@SerializedName("id")
	public String f;

	@SerializedName("is_birth_set")
	public Boolean g;

	@SerializedName("is_gender_set")
	public Boolean h;

	@SerializedName("login_id")
	public String i;

	@SerializedName("n_empathies")
	public Integer j;

	@SerializedName("n_followers")
	public Integer k;

	@SerializedName("n_followings")
	public Integer l;

	@SerializedName("nickname")
	public String m;

	@SerializedName("notification_settings")
	public NotificationSettings n;

	@SerializedName("point_level")
	public PointLevel o;

	@SerializedName("psychological_types")
	public List<PsychologicalType> p;

	@SerializedName("role_string")
	public String q;

	@SerializedName("bot_flag")
	public Integer r;

	public class PsychologicalType {
		@SerializedName("name")
		public String a;
	}

	public class NotificationSettings {
		@SerializedName("comment")
		public Boolean a;

		@SerializedName("empathy")
		public Boolean b;

		@SerializedName("news")
		public Boolean c;
	}

}
