/*
 * Maps AudioManager's ringer mode to a boolean that is true only for the normal mode, despite the
 * method's name.
 */
package synorio.mindcafe.util;

import android.content.Context;
import android.media.AudioManager;

public class SilentModeChecker {

    // Returns true only while the ringer is in normal mode.
    public static boolean isSilentMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();

        // Any ringer mode value outside the three cases below keeps this default of false.
        boolean isSilentMode = false;

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                isSilentMode = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isSilentMode = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                isSilentMode = true;
                break;
        }
        return isSilentMode;
    }
}
