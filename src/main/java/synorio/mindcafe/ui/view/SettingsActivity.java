/*
 * Runs a settings screen for three alert flags, a push time window, an app lock and several
 * outgoing links. onCreate binds the views, calls loadPushSettings to draw the time window and
 * sets this activity as click listener on the switches and rows. onResume redraws the alert and
 * lock switches through refreshSwitches when auto-login is on. Tapping an alert switch flips its
 * stored flag first, records the tapped view id in pendingSwitchId and sends all three flags
 * through requestPushSettings. The switch images change only when SuccessListener calls
 * refreshSwitches, and ErrorListener flips the same flag back. The time window and its on/off flag
 * are kept only in the private pushTime preferences, with no server call.
 */
package synorio.mindcafe.ui.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import synorio.mindcafe.R;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.ui.view.refactoring.lock.view.SetLockPasswordActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.request.MemberSettingsRequest;
import synorio.mindcafe.volley.response.FollowStatusResponse;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import com.kakao.message.template.LinkObject;

import java.util.Calendar;

public class SettingsActivity
extends BaseActivity
implements View.OnClickListener {
	RelativeLayout openSourceLicenseLayout;
	ImageView mindCafeSwitch;
	ImageView replySwitch;
	ImageView likeSwitch;
	ImageView passwordSwitch;
	ImageView pushTimeSwitch;
	RelativeLayout accountLayout;
	RelativeLayout excludedLayout;
	RelativeLayout termLayout;
	RelativeLayout privacyLayout;
	TextView pushStartTimeText;
	TextView pushEndTimeText;
	TextView appInfoText;
	LinearLayout pushStartLayout;
	LinearLayout pushEndLayout;
	RelativeLayout loadingBarLayout;
	RelativeLayout introduceLayout;
	RelativeLayout inviteLayout;
	/**
	 * Assigned in loadPushSettings, which onCreate calls before attaching any click listener, so
	 * the queue exists before requestPushSettings can run.
	 */
	RequestQueue requestQueue;
	/**
	 * Overwritten by every click in onClick; ErrorListener copies it at construction to know which
	 * flag to revert.
	 */
	int pendingSwitchId;

	/**
	 * Sets each of the four images from its stored value. The alert switch images are set nowhere
	 * else, so a toggle becomes visible only after a successful response or on resume. The push
	 * time switch is drawn by loadPushSettings and onClick instead.
	 */
	private void refreshSwitches() {
		if (UserProperties.isAllAlertEnabled(this)) {
			this.mindCafeSwitch.setImageResource(R.drawable.switch_on);
		} else {
			this.mindCafeSwitch.setImageResource(R.drawable.switch_off);
		}
		if (UserProperties.isNewRepliesAlertEnabled(this)) {
			this.replySwitch.setImageResource(R.drawable.switch_on);
		} else {
			this.replySwitch.setImageResource(R.drawable.switch_off);
		}
		if (UserProperties.isNewLikesAlertEnabled(this)) {
			this.likeSwitch.setImageResource(R.drawable.switch_on);
		} else {
			this.likeSwitch.setImageResource(R.drawable.switch_off);
		}
		if (AppConfig.isAppLockScreenEnabled(this)) {
			this.passwordSwitch.setImageResource(R.drawable.switch_on);
		} else {
			this.passwordSwitch.setImageResource(R.drawable.switch_off);
		}
	}

	/**
	 * Gets the shared request queue, writes the version label and draws the push time switch and
	 * both stored times from the pushTime preferences. Missing keys fall back to n and 0, so on
	 * first run the switch is off and both times read 12:00 with the prefix for hours below 12.
	 */
	private void loadPushSettings() {
		this.requestQueue = RequestQueueHolder.getInstance(this
				.getApplicationContext()).getRequestQueue();
		this.appInfoText.setText("beta " + AppConfig.getDisplayVersion(this));
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"pushTime", MODE_PRIVATE);
		// Only a stored y, in any letter case, counts as on; any other value, including a missing
		// key, draws the switch off.
		if (!sharedPreferences.getString("isTimeOn", "n").equalsIgnoreCase(
				"y")) {
			this.pushTimeSwitch.setImageResource(R.drawable.switch_off);
		} else {
			this.pushTimeSwitch.setImageResource(R.drawable.switch_on);
		}
		// Stored times are shown in 12-hour form with an AM/PM prefix
		int endHour = sharedPreferences.getInt("endHour", 0);
		int endMinute = sharedPreferences.getInt("endMin", 0);
		String endAmPm = "\uc624\ud6c4";
		// Hours come in as 0–23. For example, 15:05 becomes "03:05" with the prefix for hours
		// from 12 up, and 0:00 becomes "12:00" with the other prefix. Hour 12 is not reduced.
		if (endHour >= 12) {
			endHour = endHour > 12 ? endHour - 12 : endHour;
			endAmPm = "\uc624\ud6c4";
		} else {
			endHour = endHour == 0 ? 12 : endHour;
			endAmPm = "\uc624\uc804";
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(endAmPm);
		stringBuilder.append(" ");
		stringBuilder.append(endHour < 10 ? "0" + endHour : String.valueOf(endHour));
		stringBuilder.append(":");
		stringBuilder.append(endMinute < 10 ? "0" + endMinute : String.valueOf(endMinute));
		this.pushEndTimeText.setText(stringBuilder.toString());
		// The start time goes through the same conversion as the end time. For example, a stored
		// 12:30 stays 12:30 with the prefix for hours from 12 up, and 9:05 becomes 09:05 with the
		// other prefix.
		int startHour = sharedPreferences.getInt("startHour", 0);
		int startMinute = sharedPreferences.getInt("startMin", 0);
		String startAmPm = "\uc624\ud6c4";
		if (startHour >= 12) {
			startHour = startHour > 12 ? startHour - 12 : startHour;
			startAmPm = "\uc624\ud6c4";
		} else {
			startHour = startHour == 0 ? 12 : startHour;
			startAmPm = "\uc624\uc804";
		}
		StringBuilder stringBuilder2 = new StringBuilder();
		stringBuilder2.append(startAmPm);
		stringBuilder2.append(" ");
		stringBuilder2.append(startHour < 10 ? "0" + startHour : String.valueOf(startHour));
		stringBuilder2.append(":");
		stringBuilder2.append(startMinute < 10 ? "0" + startMinute : String.valueOf(startMinute));
		this.pushStartTimeText.setText(stringBuilder2.toString());
	}

	/**
	 * Builds a new dialog from the invite popup, with three share rows and a close icon; each row
	 * builds its payload only when tapped. Only the close icon dismisses the dialog, so after a
	 * share the dialog is still showing when the user returns.
	 */
	public void showInviteDialog() {
		View view = this.getLayoutInflater().inflate(
				R.layout.popup_friend_invite, (ViewGroup) this
				.findViewById(R.id.popup_root));
		final Dialog dialog = new Dialog(this);
		// The window has no title and a transparent background, so only the inflated layout shows.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.share_popup_kakaotalkLayout);
		LinearLayout linearLayout2 = (LinearLayout) view
				.findViewById(R.id.share_popup_smsLayout);
		LinearLayout linearLayout3 = (LinearLayout) view
				.findViewById(R.id.share_popup_emailLayout);
		TextView textView = (TextView) view
				.findViewById(R.id.share_popup_title_text_view);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.share_popup_close_image_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends a feed message through the KakaoLink service. It has one content block
				// with the app name as title, a fixed image sized 100 by 200 and a description,
				// plus one button. The content and the button both point at the store listing. A
				// failure is only logged and success does nothing, so this screen gives the user
				// no feedback either way.
				String title = SettingsActivity.this.getString(R.string.app_name);
				LinkObject.Builder contentLinkBuilder = LinkObject.newBuilder();
				contentLinkBuilder.setWebUrl("market://details?id=synorio.mindcafe");
				contentLinkBuilder.setMobileWebUrl("market://details?id=synorio.mindcafe");
				com.kakao.message.template.ContentObject.Builder contentBuilder = com.kakao.message.template.ContentObject.newBuilder(title, "http://service.example/static/etc/share_image.png", contentLinkBuilder.build());
				contentBuilder.setDescrption("\ub098\uc758 \uc131\ud5a5\uc744 \ubc14\ud0d5\uc73c\ub85c \uc804\ubb38\uac00\uac00 \uc0c1\ub2f4\ud574\uc8fc\ub294 \uc775\uba85 \uce58\uc720 SNS");
				contentBuilder.setImageWidth(100);
				contentBuilder.setImageHeight(200);
				com.kakao.message.template.FeedTemplate.Builder templateBuilder = com.kakao.message.template.FeedTemplate.newBuilder(contentBuilder.build());
				LinkObject.Builder buttonLinkBuilder = LinkObject.newBuilder();
				buttonLinkBuilder.setWebUrl("market://details?id=synorio.mindcafe");
				buttonLinkBuilder.setMobileWebUrl("market://details?id=synorio.mindcafe");
				// The button link carries the same execution parameter string for Android and iOS
				// launches.
				buttonLinkBuilder.setAndroidExecutionParams("key1=value1");
				buttonLinkBuilder.setIosExecutionParams("key1=value1");
				LinkObject buttonLink = buttonLinkBuilder.build();
				templateBuilder.addButton(new com.kakao.message.template.ButtonObject("\uc571 \ub2e4\uc6b4\ubc1b\uae30", buttonLink));
				com.kakao.message.template.FeedTemplate template = templateBuilder.build();
				com.kakao.kakaolink.v2.KakaoLinkService.getInstance().sendDefault(SettingsActivity.this, template, new com.kakao.network.callback.ResponseCallback<com.kakao.kakaolink.v2.KakaoLinkResponse>() {
					@Override
					public void onFailure(com.kakao.network.ErrorResult error) {
						com.kakao.util.helper.log.Logger.e(error.toString());
					}

					@Override
					public void onSuccess(com.kakao.kakaolink.v2.KakaoLinkResponse result) {
					}
				});
			}
		});
		linearLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens a messaging app with a prefilled body of two text lines and a store link.
				// The address extra is empty, so the user chooses the recipient in that app.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.putExtra("sms_body", "'\ub9c8\uc778\ub4dc\uce74\ud398' \uc774 \uc5b4\ud50c \ud55c \ubc88 \uc368\ubd10" + "\n" + "\ub098\uc758 \uc131\ud5a5\uc744 \ubc14\ud0d5\uc73c\ub85c \uc804\ubb38\uac00\uac00 \uc0c1\ub2f4\ud574\uc8fc\ub294 \uc775\uba85 \uce58\uc720 SNS" + "\n" + "http://market.android.com/details?id=synorio.mindcafe");
				intent.putExtra("address", "");
				intent.setType("vnd.android-dir/mms-sms");
				SettingsActivity.this.startActivity(intent);
			}
		});
		linearLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Offers the invite through a chooser to any app that handles plain-text SEND. The
				// first text line goes in as the title extra as well as the start of the body, and
				// the recipient extra is empty.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.putExtra("android.intent.extra.TITLE", "'\ub9c8\uc778\ub4dc\uce74\ud398' \uc774 \uc5b4\ud50c \ud55c \ubc88 \uc368\ubd10");
				intent.putExtra("android.intent.extra.EMAIL", "");
				intent.putExtra("android.intent.extra.TEXT", "'\ub9c8\uc778\ub4dc\uce74\ud398' \uc774 \uc5b4\ud50c \ud55c \ubc88 \uc368\ubd10" + "\n" + "\ub098\uc758 \uc131\ud5a5\uc744 \ubc14\ud0d5\uc73c\ub85c \uc804\ubb38\uac00\uac00 \uc0c1\ub2f4\ud574\uc8fc\ub294 \uc775\uba85 \uce58\uc720 SNS" + "\n" + "http://market.android.com/details?id=synorio.mindcafe");
				intent.setType("text/plain");
				SettingsActivity.this.startActivity(Intent.createChooser(intent, "Choose Email Client"));
			}
		});
		// Content is set only after the window feature was requested above, since Dialog needs
		// features requested before content is added.
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Shows the loading bar and sends all three alert flags to the server. Only n == 0 sends
	 * anything. The success and error handlers hide the loading bar again.
	 */
	public void requestPushSettings(int n) {
		this.loadingBarLayout.setVisibility(View.VISIBLE);
		if (n == 0) {
			// These reads happen after onClick has already written the toggled flag, so the
			// request carries the new state of the tapped switch together with the current state
			// of the other two.
			String allAlertYn = UserProperties.isAllAlertEnabled(this).booleanValue() ? "y" : "n";
			String repliesAlertYn = UserProperties.isNewRepliesAlertEnabled(this).booleanValue() ? "y" : "n";
			String likesAlertYn = UserProperties.isNewLikesAlertEnabled(this).booleanValue() ? "y" : "n";
			// A new listener pair is made for each request, and the ErrorListener captures
			// pendingSwitchId here, right after the click that set it.
			MemberSettingsRequest memberSettingsRequest = new MemberSettingsRequest(this, allAlertYn, repliesAlertYn, likesAlertYn, new SuccessListener(), new ErrorListener(), null);
			memberSettingsRequest.setRetryPolicy(new CustomRetryPolicy());
			this.requestQueue.add(memberSettingsRequest);
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1 || resultCode == RESULT_OK) {
			AppConfig.setAppLockScreenEnabled(this, intent.getBooleanExtra("isLockOn", false));
		}
	}

	@Override
	public void onClick(View view) {
		// Recorded for every click, not only for alert switches; ErrorListener acts only on the
		// three alert ids.
		this.pendingSwitchId = view.getId();
		switch (view.getId()) {

			case R.id.settingAccountLayout: {
				Intent intent = new Intent(this, MyAccountSettingActivity.class);
				this.startActivity(intent);
				return;
			}
			case R.id.settingTermLayout: {
				Intent intent = new Intent(this, AboutActivity.class);
				intent.putExtra("url", "http://www.service.example/static/etc/service.html");
				intent.putExtra("type", "1");
				this.startActivity(intent);
				return;
			}
			case R.id.settingPrivacyLayout: {
				Intent intent = new Intent(this, AboutActivity.class);
				intent.putExtra("url", "http://www.service.example/static/etc/personalinfo.html");
				intent.putExtra("type", "2");
				this.startActivity(intent);
				return;
			}


			case R.id.open_source_license_layout:

				Intent intent = new Intent(this, OssLicensesMenuActivity.class);
				// The title extra is put as the int id of a string resource, not as the text
				// itself.
				intent.putExtra("title",R.string.setting_open_source_license);
				this.startActivity(intent);
				return;

			case R.id.pushMindCafeSwitch_image_view: {
				// Only the stored flag flips here; the image keeps its old state until
				// SuccessListener redraws it, and ErrorListener flips the flag back if the request
				// fails.
				if (UserProperties.isAllAlertEnabled(this)) {
					UserProperties.setAllAlertEnabled(this, false);
				} else {
					UserProperties.setAllAlertEnabled(this, true);
				}
				this.requestPushSettings(0);
				return;
			}
			case R.id.pushReplySwitch_image_view: {
				if (UserProperties.isNewRepliesAlertEnabled(this)) {
					UserProperties.setNewRepliesAlertEnabled(this, false);
				} else {
					UserProperties.setNewRepliesAlertEnabled(this, true);
				}
				this.requestPushSettings(0);
				return;
			}
			case R.id.pushLikeSwitch_image_view: {
				if (UserProperties.isNewLikesAlertEnabled(this)) {
					UserProperties.setNewLikesAlertEnabled(this, false);
				} else {
					UserProperties.setNewLikesAlertEnabled(this, true);
				}
				this.requestPushSettings(0);
				return;
			}
			case R.id.pushTimeSwitch_image_view: {
				// The push time switch is saved only locally with a blocking commit and redrawn at
				// once, unlike the alert switches, which wait for the server.
				SharedPreferences sharedPreferences = this.getSharedPreferences("pushTime", MODE_PRIVATE);
				if (sharedPreferences.getString("isTimeOn", "n").equalsIgnoreCase("y")) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("isTimeOn", "n");
					editor.commit();
					this.pushTimeSwitch.setImageResource(R.drawable.switch_off);
					return;
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("isTimeOn", "y");
				editor.commit();
				this.pushTimeSwitch.setImageResource(R.drawable.switch_on);
				return;
			}
			case R.id.personalPasswordSwitch_image_view: {
				// Passes the current lock state as isLockOn; both branches start the same screen
				// and differ only in that extra.
				Intent lockIntent = new Intent(this, SetLockPasswordActivity.class);
				if (AppConfig.isAppLockScreenEnabled(this)) {
					lockIntent.putExtra("isLockOn", true);
					this.startActivity(lockIntent);
					return;
				}
				lockIntent.putExtra("isLockOn", false);
				this.startActivity(lockIntent);
				return;
			}
			// The picker opens at the current time, not at the stored start time. The final false
			// requests a 12-hour picker, but onTimeSet still receives 0–23.
			case R.id.pushStartLayout: {
				Calendar calendar = Calendar.getInstance();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentMinute = calendar.get(Calendar.MINUTE);
				TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						// The picked time is committed in 0–23 form before it is converted, so
						// loadPushSettings can redo the same formatting later. For example, 23:07
						// is stored as 23 and 7 and shown as 11:07 with the prefix for hours from
						// 12 up.
						SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("pushTime", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("startHour", hourOfDay);
						editor.putInt("startMin", minute);
						editor.commit();
						String amPm = "\uc624\ud6c4";
						if (hourOfDay >= 12) {
							hourOfDay = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
							amPm = "\uc624\ud6c4";
						} else {
							hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
							amPm = "\uc624\uc804";
						}
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(amPm);
						stringBuilder.append(" ");
						stringBuilder.append(hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay));
						stringBuilder.append(":");
						stringBuilder.append(minute < 10 ? "0" + minute : String.valueOf(minute));

						SettingsActivity.this.pushStartTimeText.setText(stringBuilder.toString());
					}
				}, currentHour, currentMinute, false);
				timePickerDialog.show();
				return;
			}
			// Same flow as the start picker but writes endHour and endMin and the end label. It
			// also opens at the current time and passes false for the 12-hour picker.
			case R.id.pushEndLayout: {
				Calendar calendar = Calendar.getInstance();
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentMinute = calendar.get(Calendar.MINUTE);
				TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
						SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("pushTime", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("endHour", hourOfDay);
						editor.putInt("endMin", minute);
						editor.commit();
						String amPm = "\uc624\ud6c4";
						if (hourOfDay >= 12) {
							hourOfDay = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
							amPm = "\uc624\ud6c4";
						} else {
							hourOfDay = hourOfDay == 0 ? 12 : hourOfDay;
							amPm = "\uc624\uc804";
						}
						StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(amPm);
						stringBuilder.append(" ");

						stringBuilder.append(hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay));
						stringBuilder.append(":");
						stringBuilder.append(minute < 10 ? "0" + minute : String.valueOf(minute));
						SettingsActivity.this.pushEndTimeText.setText(stringBuilder.toString());
					}
				}, currentHour, currentMinute, false);
				timePickerDialog.show();
				return;
			}
			case R.id.settingIntroduceLayout: {
				// Opens the external page in whatever app handles VIEW for that address.
				Intent companyIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.company.example"));
				this.startActivity(companyIntent);
				return;
			}
			case R.id.settingInviteLayout: {
				this.showInviteDialog();
				return;
			}
			case R.id.settingExcludedLayout: {
				Intent excludedIntent = new Intent(this, ExcludedUserListActivity.class);
				this.startActivity(excludedIntent);
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Opening animation pair; finish plays the matching closing pair.
		this.overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		this.setContentView(R.layout.activity_setting);
		this.loadingBarLayout = (RelativeLayout) this
				.findViewById(R.id.loadingBarLayout);
		this.appInfoText = (TextView) this
				.findViewById(R.id.infoAppInfoContent_text_view);
		this.pushStartTimeText = (TextView) this
				.findViewById(R.id.pushStartTime_text_view);
		this.pushEndTimeText = (TextView) this
				.findViewById(R.id.pushEndTime_text_view);
		this.mindCafeSwitch = (ImageView) this
				.findViewById(R.id.pushMindCafeSwitch_image_view);
		this.replySwitch = (ImageView) this
				.findViewById(R.id.pushReplySwitch_image_view);
		this.likeSwitch = (ImageView) this
				.findViewById(R.id.pushLikeSwitch_image_view);
		this.passwordSwitch = (ImageView) this
				.findViewById(R.id.personalPasswordSwitch_image_view);
		this.pushTimeSwitch = (ImageView) this
				.findViewById(R.id.pushTimeSwitch_image_view);
		this.accountLayout = (RelativeLayout) this
				.findViewById(R.id.settingAccountLayout);
		this.excludedLayout = (RelativeLayout) this
				.findViewById(R.id.settingExcludedLayout);
		this.termLayout = (RelativeLayout) this
				.findViewById(R.id.settingTermLayout);
		this.privacyLayout = (RelativeLayout) this
				.findViewById(R.id.settingPrivacyLayout);
		this.openSourceLicenseLayout = (RelativeLayout) this
				.findViewById(R.id.open_source_license_layout);
		RelativeLayout relativeLayout = (RelativeLayout) this
				.findViewById(R.id.settingAppInfoLayout);
		this.pushStartLayout = (LinearLayout) this
				.findViewById(R.id.pushStartLayout);
		this.pushEndLayout = (LinearLayout) this
				.findViewById(R.id.pushEndLayout);
		this.introduceLayout = (RelativeLayout) this
				.findViewById(R.id.settingIntroduceLayout);
		this.inviteLayout = (RelativeLayout) this
				.findViewById(R.id.settingInviteLayout);
		this.loadPushSettings();
		this.mindCafeSwitch.setOnClickListener(this);
		this.replySwitch.setOnClickListener(this);
		this.likeSwitch.setOnClickListener(this);
		this.passwordSwitch.setOnClickListener(this);
		this.pushTimeSwitch.setOnClickListener(this);
		this.accountLayout.setOnClickListener(this);
		this.excludedLayout.setOnClickListener(this);
		this.termLayout.setOnClickListener(this);
		this.privacyLayout.setOnClickListener(this);
		this.openSourceLicenseLayout.setOnClickListener(this);
		this.pushStartLayout.setOnClickListener(this);
		this.pushEndLayout.setOnClickListener(this);
		this.introduceLayout.setOnClickListener(this);
		this.inviteLayout.setOnClickListener(this);
		this.findViewById(R.id.back_image_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						SettingsActivity.this.finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppConfig.isAutoLoginEnabled(this)) {
			this.refreshSwitches();
		}
	}

	/**
	 * Handles a failed settings request on the UI thread. It flips back the stored flag of the
	 * switch recorded when this listener was built, then hides the loading bar. Since the image
	 * was never changed on click, undoing the stored flag is enough to keep image and flag in
	 * step. Any id other than the three alert switches flips nothing.
	 */
	private class ErrorListener extends ApiErrorListener {
		/**
		 * Read once when requestPushSettings builds the listener, so a later click that overwrites
		 * pendingSwitchId does not change which flag this request reverts.
		 */
		final int switchId = SettingsActivity.this.pendingSwitchId;

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// The base class handles the error first; the revert and the loading bar are then
			// posted to the UI thread.
			super.onErrorResponse(volleyError);
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SettingsActivity activity = SettingsActivity.this;
					if (switchId == R.id.pushMindCafeSwitch_image_view) {
						UserProperties.setAllAlertEnabled(activity, !UserProperties.isAllAlertEnabled(activity));
					} else if (switchId == R.id.pushReplySwitch_image_view) {
						UserProperties.setNewRepliesAlertEnabled(activity, !UserProperties.isNewRepliesAlertEnabled(activity));
					} else if (switchId == R.id.pushLikeSwitch_image_view) {
						UserProperties.setNewLikesAlertEnabled(activity, !UserProperties.isNewLikesAlertEnabled(activity));
					}
					activity.loadingBarLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Handles the settings response by posting a Runnable to the UI thread. The anonymous Runnable
	 * receives the response through setResponse, which returns the Runnable itself, so creating it
	 * and loading it fit in one expression.
	 */
	private class SuccessListener extends AbstractCustomSuccessListener<FollowStatusResponse> {
		@Override
		protected void handleResponse(FollowStatusResponse followStatusResponse) {

			Runnable runnable = new Runnable() {
				FollowStatusResponse responseField;

				public Runnable setResponse(FollowStatusResponse followStatusResponse) {
					this.responseField = followStatusResponse;
					return this;
				}

				@Override
				public void run() {
					FollowStatusResponse followStatusResponse = this.responseField;
					// A null response skips the toast and the redraw but still hides the loading
					// bar. When errYn is y, the stored flag keeps its toggled value, so the redraw
					// below shows the new state next to the error message.
					if (followStatusResponse != null) {
						// The server error flag is compared without regard to case. The message is
						// shown as a short toast, and the switches are redrawn anyway.
						if (this.responseField.errYn.equalsIgnoreCase("y")) {
							Toast.makeText(SettingsActivity.this, this.responseField.errMsg, Toast.LENGTH_SHORT).show();
						}
						SettingsActivity.this.refreshSwitches();
					}
					// This undoes the VISIBLE set in requestPushSettings.
					SettingsActivity.this.loadingBarLayout.setVisibility(View.GONE);
				}

			}
					.setResponse(followStatusResponse);
			SettingsActivity.this.runOnUiThread(runnable);
		}
	}


}
