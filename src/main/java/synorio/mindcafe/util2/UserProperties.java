/*
 * Stores the signed-in user's profile, credentials, notification switches, cookie and dialog flags
 * in a private preferences file named UserProperties. Getters return a fixed default when a key is
 * missing, and most setters commit synchronously and throw CannotChangePropertiesException on
 * failure. The email, auth token and auth method setters also require their userId argument to
 * match the stored user id, so setUserId must run before them. Email and password are stored
 * encrypted and decoded through AesStringCipher, and clearUserProperties wipes the whole file.
 */
package synorio.mindcafe.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import synorio.mindcafe.crypto.AesStringCipher;
import synorio.mindcafe.exceptions.CannotChangePropertiesException;

public class UserProperties {

    /* User id */
    public static String getUserId(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // Null until setUserId has run, and again after clearUserProperties.
        String userId = userProperties.getString("userId", null);
        return userId;
    }

    public static void setUserId(Context context, String userId) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putString("userId", userId);

        // commit returns false when the file cannot be written, and the exception makes that
        // failure visible to callers such as LoginResultSaver.
        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }


    /**
     * user email (id) 암호화된
     */
    public static String getEmail(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // Returns the stored encrypted text; getDecodedEmail gives the plain value.
        String email = userProperties.getString("userEmail", null);
        return email;
    }

    public static void setEmail(Context context, String userId, String email) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putString("userEmail", email);

        // The id check runs first and short-circuits, so on a mismatch the edit is never committed
        // and the exception is thrown. Case is ignored, so "Abc" matches a stored "abc". A null
        // userId argument throws NullPointerException, and a missing stored id never matches.
        if(!userId.equalsIgnoreCase(getUserId(context)) || !editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static String getDecodedEmail(Context context) {
        AesStringCipher aesStringCipher = new AesStringCipher();
        String dec = null;
        try {
            // Null when no email is stored; any decryption failure is printed and also yields
            // null.
            if (getEmail(context) != null) {
                dec = aesStringCipher.decrypt(getEmail(context));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dec;
    }

    /**
     * user password 암호화된
     */
    @Deprecated
    public static String getPassword(Context context) {
        // Returns the stored encrypted text or null; getDecodedPassword gives the plain value.
        SharedPreferences userProperties = getUserPreferences(context);

        String password = userProperties.getString("userPassword", null);
        return password;
    }

    @Deprecated
    public static void setPassword(Context context, String password) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        // Stores whatever text is passed, with no encryption in this method.
        editor.putString("userPassword", password);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static String getDecodedPassword(Context context) {
        AesStringCipher aesStringCipher = new AesStringCipher();
        String dec = null;
        try {
            // The password goes through decryptLegacy rather than the decrypt call used for email;
            // failures are printed and give null.
            if (getPassword(context) != null) {
                dec = aesStringCipher.decryptLegacy(getPassword(context));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return dec;
    }


    /* Nickname */
    public static String getNickname(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        String nickname = userProperties.getString("userNickname", null);
        return nickname;
    }

    public static void setNickname(Context context, String nickname) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        // A null nickname removes the key, so getNickname falls back to null.
        editor.putString("userNickname", nickname);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    /* Birth year */
    public static Integer getBirthYear(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // 0 stands for no stored birth year; LoginResultSaver writes one only when the profile
        // marks it as set.
        Integer birthYear = userProperties.getInt("userBirthYear", 0);
        return birthYear;
    }

    public static void setBirthYear(Context context, Integer birthYear) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        // Unboxing a null birthYear throws NullPointerException before anything is written.
        editor.putInt("userBirthYear", birthYear);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    /* Gender */
    public static Boolean isGender(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // Absent and false both read as false, so callers cannot tell an unset gender from a
        // stored false.
        Boolean gender = userProperties.getBoolean("userGender", false);
        return gender;
    }

    public static void setGender(Context context, Boolean gender) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        // Unboxing a null gender throws NullPointerException before the write.
        editor.putBoolean("userGender", gender);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    /* 모든 알림 설정 재정 */
    public static Boolean isAllAlertEnabled(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        Boolean alertEnabled;

        // A value stored as text makes getBoolean throw ClassCastException. The fallback then
        // reads the text and treats "y" or "Y" as true and anything else, such as "n", as false.
        // The two alert getters below follow the same rule.
        try {
            alertEnabled = userProperties.getBoolean("userAllAlertEnabled", false);
        }
        catch (ClassCastException cce) {
            String alertEnabledStr = userProperties.getString("userAllAlertEnabled", "");
            if(alertEnabledStr.equalsIgnoreCase("y")) {
                alertEnabled = true;
            }
            else {
                alertEnabled = false;
            }
        }

        return alertEnabled;
    }

    public static void setAllAlertEnabled(Context context, Boolean allAlertEnabled) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        // Always writes a real boolean, so after this call the text fallback above no longer
        // applies to this key.
        editor.putBoolean("userAllAlertEnabled", allAlertEnabled);

        if(!editor.commit()) { throw new CannotChangePropertiesException(); }
    }

    /* New replies alert enabled */
    public static Boolean isNewRepliesAlertEnabled(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        Boolean newRepliesAlertEnabled;

        try {
            newRepliesAlertEnabled = userProperties.getBoolean("userNewRepliesAlertEnabled", false);
        }
        catch (ClassCastException cce) {
            String newRepliesAlertEnabledStr = userProperties.getString("userNewRepliesAlertEnabled", "");
            if(newRepliesAlertEnabledStr.equalsIgnoreCase("y")) {
                newRepliesAlertEnabled = true;
            }
            else {
                newRepliesAlertEnabled = false;
            }
        }

        return newRepliesAlertEnabled;
    }

    public static void setNewRepliesAlertEnabled(Context context, Boolean newRepliesAlertEnabled) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putBoolean("userNewRepliesAlertEnabled", newRepliesAlertEnabled);

        if(!editor.commit()) { throw new CannotChangePropertiesException(); }
    }


    /* New likes alert enabled */
    public static Boolean isNewLikesAlertEnabled(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        Boolean newLikesAlertEnabled;

        try {
            // A missing key reads as false in both the boolean and the text path.
            newLikesAlertEnabled = userProperties.getBoolean("userNewLikesAlertEnabled", false);
        }
        catch (ClassCastException cce) {
            String newLikesAlertEnabledStr = userProperties.getString("userNewLikesAlertEnabled", "");
            if(newLikesAlertEnabledStr.equalsIgnoreCase("y")) {
                newLikesAlertEnabled = true;
            }
            else {
                newLikesAlertEnabled = false;
            }
        }

        return newLikesAlertEnabled;
    }

    public static void setNewLikesAlertEnabled(Context context, Boolean newLikesAlertEnabled) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putBoolean("userNewLikesAlertEnabled", newLikesAlertEnabled);

        if(!editor.commit()) { throw new CannotChangePropertiesException(); }
    }
    public static void setCookie(Context context, String cookie) {
        // A null context is ignored. apply writes in the background and reports nothing, so unlike
        // the other setters a failed write raises no exception.
        if (context != null) {
            // Opens the same UserProperties file directly, so clearUserProperties also removes the
            // cookie.
            SharedPreferences preferences = context.getSharedPreferences(
                    "UserProperties",
                    Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userCookie", cookie);
            editor.apply();
        }
    }

    public static String getUserCookie(Context context) {
        // Returns null both for a null context and when no cookie is stored.
        if (context != null) {
            SharedPreferences userProperties = getUserPreferences(context);
            String userCookie = userProperties.getString("userCookie", null);
            return userCookie;
        }
        return null;
    }

    /**
     * Set only when a login profile carries a token, and cleared with the rest of the file.
     */
    public static String getAuthToken(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        String authToken = userProperties.getString("userAuthToken", null);
        return authToken;
    }

    public static void setAuthToken(Context context, String userId, String authToken) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putString("userAuthToken", authToken);

        // Same guard as setEmail: the stored user id must match, ignoring case; otherwise nothing
        // is committed and CannotChangePropertiesException is thrown.
        if(!userId.equalsIgnoreCase(getUserId(context)) || !editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    /**
     * 인증 방법 (auth method)
     */
    public static String getAuthMethod(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        String authMethod = userProperties.getString("userAuthMethod", null);
        return authMethod;
    }

    public static void setAuthMethod(Context context, String userId, String authMethod) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putString("userAuthMethod", authMethod);

        // Same id guard. LoginResultSaver calls this right after setUserId, so the check passes
        // for the id it just stored.
        if(!userId.equalsIgnoreCase(getUserId(context)) || !editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }


    /**
     * 피드백 다이얼로그 표시 여부
     */
    public static Boolean isReviewPromptShown(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // Stored under the userFeedbackDialogShown key; false until set.
        Boolean feedbackShown =
                userProperties.getBoolean("userFeedbackDialogShown", false);
        return feedbackShown;
    }

    public static void setReviewPromptShown(Context context, Boolean feedbackDialogShown) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putBoolean("userFeedbackDialogShown", feedbackDialogShown);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }


    /**
     * 계정 상실 알림 다이얼로그 표시 여부
     */
    public static Boolean isAccountLossMessageShown(Context context) {
        SharedPreferences userProperties = getUserPreferences(context);

        // False until set, and false again after clearUserProperties runs.
        Boolean accountLossMessageShown =
                userProperties.getBoolean("userAccountLossMessageShown", false);
        return accountLossMessageShown;
    }

    public static void setAccountLossMessageShown(Context context, Boolean accountLossMessageShown) {
        SharedPreferences userProperties = getUserPreferences(context);

        Editor editor = userProperties.edit();
        editor.putBoolean("userAccountLossMessageShown", accountLossMessageShown);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }


    /* Clear data */
    public static void clearUserProperties(Context context) {
        SharedPreferences sharedPreferences = getUserPreferences(context);

        Editor editor = sharedPreferences.edit();
        // Removes every key in the file, including the user id, token, cookie, alert switches and
        // dialog flags; appConfig values are untouched.
        editor.clear();

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }


    /**
     * Utility methods
     */
    private static SharedPreferences getUserPreferences(Context context) {
        // All accessors share this one private file, and setCookie names it directly, so a rename
        // must change both places.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("UserProperties", Context.MODE_PRIVATE);
        return sharedPreferences;
    }


}
