/*
 * Abstract click listener that keeps a fixed 2000 ms interval and the last recorded click time for
 * subclasses, which must still implement onClick.
 */
package synorio.mindcafe.util;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    public long getIntervalMillis() {
        return intervalMillis;
    }

    private long intervalMillis = 2000;

    private long lastClickTime = 0;

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void recordClickTime() {
        // Uses the boot-based elapsedRealtime clock, so changing the wall clock does not shift
        // later interval checks.
        lastClickTime = SystemClock.elapsedRealtime();
    }
}
