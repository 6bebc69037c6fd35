/*
 * Stand-in of the Kakao link SDK's com.kakao.util.helper.log.Logger for this build: the SDK is
 * served by no registry this build reaches. Writes to the Android log.
 */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "KakaoSDK";

    public static int e(String message) {
        return Log.e(TAG, message);
    }
}
