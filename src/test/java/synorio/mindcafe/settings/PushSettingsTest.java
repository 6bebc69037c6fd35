/*
 * Checks the settings screen's push switches and quiet hours. Each push switch click must reach
 * the server's notify map under its own key, change the matching UserProperties flag and redraw
 * the switch image. The quiet hours live only on the device, in the "pushTime" shared preferences,
 * and are set through the time picker dialog. The tests seed the local switch flags before launch,
 * so each switch starts in a known state.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.SettingsActivity;
import synorio.mindcafe.util2.UserProperties;

/** Job 1: the three push switches, and the quiet hours kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest extends SettingsTestBase {

    @Test
    public void switchIsSentToServerStoredAndRedrawn() throws Exception {
        signIn(ACCOUNT);
        // The flag is set before launch, so the reply switch is drawn on first and the click turns
        // it off.
        UserProperties.setNewRepliesAlertEnabled(app, true);
        launch(SettingsActivity.class);
        assertEquals(R.drawable.switch_on, imageOf((ImageView) driver.find("pushReplySwitch_image_view")));

        driver.click("pushReplySwitch_image_view");
        // The reply switch is sent under the "empathy" key; the poll waits until the server stores
        // it as false.
        waitUntil(() -> !user(ACCOUNT).notify.get("empathy"));

        assertFalse(UserProperties.isNewRepliesAlertEnabled(app));
        waitUntil(() -> imageOf((ImageView) driver.find("pushReplySwitch_image_view")) == R.drawable.switch_off);
    }

    /** push1_yn, push2_yn and push3_yn come back on login as comment, empathy and news. */
    @Test
    public void eachSwitchSendsItsOwnKey() throws Exception {
        signIn(ACCOUNT);
        UserProperties.setAllAlertEnabled(app, true);
        UserProperties.setNewRepliesAlertEnabled(app, true);
        UserProperties.setNewLikesAlertEnabled(app, true);
        launch(SettingsActivity.class);

        // The switches map to different server keys: the cafe switch turns off "comment" and the
        // like switch turns off "news". Each click must leave the other keys as they were.
        driver.click("pushMindCafeSwitch_image_view");
        waitUntil(() -> !user(ACCOUNT).notify.get("comment"));
        assertTrue(user(ACCOUNT).notify.get("empathy") && user(ACCOUNT).notify.get("news"));

        driver.click("pushLikeSwitch_image_view");
        waitUntil(() -> !user(ACCOUNT).notify.get("news"));
        assertTrue(user(ACCOUNT).notify.get("empathy"));
        assertFalse(user(ACCOUNT).notify.get("comment"));
    }

    @Test
    public void quietHoursSwitchAndPickersKeepTheirPreferences() throws Exception {
        signIn(ACCOUNT);
        launch(SettingsActivity.class);
        // The quiet hours are kept in shared preferences named pushTime; mode 0 is the private
        // mode.
        SharedPreferences prefs = app.getSharedPreferences("pushTime", 0);

        driver.click("pushTimeSwitch_image_view");
        // The default is the opposite value, so a missing key fails the check.
        assertEquals("y", prefs.getString("isTimeOn", "n"));
        assertEquals(R.drawable.switch_on, imageOf((ImageView) driver.find("pushTimeSwitch_image_view")));

        driver.click("pushStartLayout");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 22:05 and confirmed with its positive button; settle runs before
        // the stored values are read.
        picker.updateTime(22, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        assertEquals(22, prefs.getInt("startHour", -1));
        assertEquals(5, prefs.getInt("startMin", -1));
        // The start label must be redrawn from the picked time, in the screen's own text format.
        assertEquals("\uc624\ud6c4 10:05", ((TextView) driver.find("pushStartTime_text_view")).getText().toString());

        driver.click("pushTimeSwitch_image_view");
        // Switching quiet hours off again writes "n"; the default "y" makes a missing key fail.
        assertEquals("n", prefs.getString("isTimeOn", "y"));
    }
}
