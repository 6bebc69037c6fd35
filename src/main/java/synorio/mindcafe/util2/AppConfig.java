/*
 * Gathers app-wide settings: the API base URL, platform codes, package version lookups, the
 * Firebase messaging token, and flags plus a saved password kept in a private preferences file
 * named appConfig. Every getter reads with a fixed default, and every setter commits synchronously
 * and throws CannotChangePropertiesException when the write fails. Because this file is separate
 * from the user properties file, clearing user data leaves these values in place.
 */
package synorio.mindcafe.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;

import synorio.mindcafe.exceptions.CannotChangePropertiesException;

import com.google.firebase.iid.FirebaseInstanceId;

public class AppConfig {
    /**
     * Platform codes sent to the server; logout sends PLATFORM_ANDROID as the text "1".
     */
    public static final Integer PLATFORM_ANDROID = 1;
    public static final Integer PLATFORM_IOS = 2;

    /**
     * Passes secure=true, but a set system property still replaces the whole result.
     */
    public static synchronized String getApiUrl() {
        return buildApiUrl(true);
    }

    public static synchronized String getProtocol(boolean secure) {
        return secure ? "https://" : "http://";
    }

    /** The system property "mindcafe.api.url", when set, gives the whole base URL. */
    public static synchronized String buildApiUrl(boolean secure) {
        // Without the property, the result is the scheme from getProtocol followed by the fixed
        // host, with no trailing slash.
        return System.getProperty("mindcafe.api.url", getProtocol(secure) + "api.app.example");
    }

    public static String getVersionName(Context context) {
        String returnStr = null;
        try {
            // Flag 0 asks only for basic package data; any lookup failure is printed and null is
            // returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            returnStr = versionName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return returnStr;
    }

    public static String getVersionCode(Context context) {
        String returnStr = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is turned into decimal text, so 42 gives "42".
            int versionCode = packageInfo.versionCode;
            returnStr = Integer.toString(versionCode);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return returnStr;
    }

    public static String getFcmToken() {
        // Returns whatever token the Firebase instance currently holds; logout passes it to the
        // server unchanged.
        return FirebaseInstanceId.getInstance().getToken();
    }

    public static boolean isFirstCheck(Context context) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        // A missing key reads as false here and in the next two flags, while the tutorial flag
        // below defaults to true, so it reads as enabled until something writes false.
        boolean firstCheck = sharedPreferences.getBoolean("firstCheck", false);
        return firstCheck;
    }

    public static boolean isAutoLoginEnabled(Context context) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        boolean autoLoginEnabled = sharedPreferences.getBoolean("autoLoginEnabled", false);
        return autoLoginEnabled;
    }

    public static boolean isAppLockScreenEnabled(Context context) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        boolean appLockScreenEnabled = sharedPreferences.getBoolean("appLockScreenEnabled", false);
        return appLockScreenEnabled;
    }

    public static String getSavedPassword(Context context) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        // Returns null both when nothing was saved and after logout writes null.
        String savedPassword = sharedPreferences.getString("password", null);
        return savedPassword;
    }

    public static boolean isStartTutorialEnabled(Context context) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        boolean tutorialEnabled = sharedPreferences.getBoolean("startTutorialEnabled", true);
        return tutorialEnabled;
    }

    public static void setFirstCheck(Context context, boolean firstCheck) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstCheck", firstCheck);

        // commit writes before returning and reports success, which the setters turn into an
        // exception instead of silently losing the value.
        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static void setAutoLoginEnabled(Context context, boolean autoLoginEnabled) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        Editor editor = sharedPreferences.edit();
        editor.putBoolean("autoLoginEnabled", autoLoginEnabled);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static void setAppLockScreenEnabled(Context context, boolean appLockScreenEnabled) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        Editor editor = sharedPreferences.edit();
        editor.putBoolean("appLockScreenEnabled", appLockScreenEnabled);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static void setSavedPassword(Context context, String savedPassword) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        Editor editor = sharedPreferences.edit();
        // A null value removes the key.
        editor.putString("password", savedPassword);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    public static void setStartTutorialEnabled(Context context, boolean tutorialEnabled) {
        SharedPreferences sharedPreferences = getAppPreferences(context);

        Editor editor = sharedPreferences.edit();
        editor.putBoolean("startTutorialEnabled", tutorialEnabled);

        if(!editor.commit()) {
            throw new CannotChangePropertiesException();
        }
    }

    /* Utility methods */
    private static SharedPreferences getAppPreferences(Context context) {
        // MODE_PRIVATE keeps the file to this app; every call asks the context for the same named
        // file, which Android caches per name.
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Returns the same text as getVersionCode, or null when the lookup fails.
     */
    public static String getBuildNumber(Context pContext) {
        String returnStr = null;
        try {
            PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            int versionCode = packageInfo.versionCode;
            returnStr = Integer.toString(versionCode);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return returnStr;
    }

    /**
     * Returns the same value as getVersionName, or null when the lookup fails.
     */
    public static String getDisplayVersion(Context pContext) {
        String returnStr = null;
        try {
            PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            returnStr = versionName;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return returnStr;
    }
}
