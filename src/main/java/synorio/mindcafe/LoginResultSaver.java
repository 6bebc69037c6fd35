/*
 * Copies a logged-in user's profile into UserProperties, one committed write per field. The method
 * is synchronized on the class, so two saves cannot interleave.
 */
package synorio.mindcafe;

import android.content.Context;

import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.response.MyProfile;

/**
 *
 * 로그인 결과로 받은 사용자 정보를 저장하는 부분
 *
 */
public class LoginResultSaver {

    public synchronized static void saveLoginResult(Context context, MyProfile resultUser) {

        // The user id must be stored first, because setAuthMethod and setAuthToken compare their
        // userId argument with the stored id and throw CannotChangePropertiesException on a
        // mismatch.
        UserProperties.setUserId(context, resultUser.userId);
        UserProperties.setAuthMethod(context, resultUser.userId, resultUser.authMethodString);

        // Optional fields are written only when present, so a stored token, birth year or gender
        // survives a profile that lacks them.
        if(resultUser.authToken != null) {
            UserProperties.setAuthToken(context, resultUser.userId, resultUser.authToken);
        }

        if(resultUser.isBirthSet) {
            UserProperties.setBirthYear(context, resultUser.birthYear);
        }

        if(resultUser.isGenderSet) {
            UserProperties.setGender(context, resultUser.gender);
        }

        // 알림 관련 부분
        UserProperties.setNickname(context,resultUser.nickname);
        // notificationSettings must be non-null; otherwise NullPointerException is thrown after
        // the earlier fields are already committed.
        UserProperties.setAllAlertEnabled(context,resultUser.notificationSettings.allAlertEnabled);
        UserProperties.setNewRepliesAlertEnabled(context,resultUser.notificationSettings.newRepliesAlertEnabled);
        UserProperties.setNewLikesAlertEnabled(context,resultUser.notificationSettings.newLikesAlertEnabled);
    }
}
