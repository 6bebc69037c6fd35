/*
 * Gson model of the profile object nested under me or user in AuthenticatedUserResponse,
 * MeResponse and UserResponse2. Every field uses a boxed or reference type, so an absent key shows
 * up as null rather than false or zero.
 */
package synorio.mindcafe.volley.response;

import synorio.mindcafe.volley.counseling.PointLevel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MyProfile {

	@SerializedName("auth_method_string")
	public String authMethodString;

	@SerializedName("auth_token")
	public String authToken;

	@SerializedName("birth_year")
	public Integer birthYear;

	@SerializedName("coffee_point")
	public Integer coffeePoint;

	/**
	 * gender is a Boolean, so it has three states: true, false, or null when the key is missing;
	 * is_gender_set arrives separately.
	 */
	@SerializedName("gender")
	public Boolean gender;

	/**
	 * The JSON id key lands in userId.
	 */
	@SerializedName("id")
	public String userId;

	@SerializedName("is_birth_set")
	public Boolean isBirthSet;

	@SerializedName("is_gender_set")
	public Boolean isGenderSet;

	@SerializedName("login_id")
	public String loginId;

	@SerializedName("email")
	public String email;

	/**
	 * This field holds whatever string the server sends under encrypted_password; nothing in this
	 * class transforms it.
	 */
	@SerializedName("encrypted_password")
	public String encryptedPassword;

	@SerializedName("is_registered")
	public Boolean isRegistered;

	@SerializedName("n_empathies")
	public Integer nEmpathies;

	@SerializedName("n_followers")
	public Integer nFollowers;

	@SerializedName("n_followings")
	public Integer nFollowings;

	@SerializedName("nickname")
	public String nickname;

	@SerializedName("notification_settings")
	public NotificationSettings notificationSettings;

	@SerializedName("point_level")
	public PointLevel pointLevel;

	@SerializedName("psychological_types")
	public List<PsychologicalType> psychologicalTypes;

	@SerializedName("role_string")
	public String roleString;

	@SerializedName("bot_flag")
	public Integer botFlag;

	public class PsychologicalType {
		@SerializedName("name")
		public String name;
	}

	/**
	 * Field names here do not follow their keys: comment fills allAlertEnabled, empathy fills
	 * newRepliesAlertEnabled, and news fills newLikesAlertEnabled, so trace values by key.
	 */
	public class NotificationSettings {
		@SerializedName("comment")
		public Boolean allAlertEnabled;

		@SerializedName("empathy")
		public Boolean newRepliesAlertEnabled;

		@SerializedName("news")
		public Boolean newLikesAlertEnabled;
	}

}
