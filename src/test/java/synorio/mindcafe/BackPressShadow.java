package synorio.mindcafe;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's back press (registered in robolectric.properties): as on a device, Activity's own
 * back handling ends in the screen's finish(), its override included, so that a result the screen
 * sets there reaches the screen below. Robolectric's shadow only marks the screen finished.
 */
@Implements(Activity.class)
public class BackPressShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finish();
    }
}
