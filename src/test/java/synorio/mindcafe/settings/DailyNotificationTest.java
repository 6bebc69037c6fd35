/*
 * Checks the daily notification by setting the local time of day through the default time zone
 * instead of the clock. clockAt picks a zone in which now reads hour:10, and restoreZone puts the
 * captured zone back after each test. The alarm tests read NotificationAlarmScheduler's alarms
 * from Robolectric's ShadowAlarmManager. The end-to-end test has the driver deliver alarms one by
 * one and inspects the posted notification. A second entry is then added to the server catalog and
 * the notification's target is checked again.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.util.NotificationAlarmScheduler;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Job 9: the daily notification. The main screen sets the daily alarm (19:00); when it rings,
 * "registerAlarm" sets the fetch at a random time from now until 21:59; "requestPublicNotification"
 * fetches the public notification and shows it. The driver's alarm clock delivers the alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest extends SettingsTestBase {
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the fixed-offset zone from clockAt would stay the default for later tests
        // in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmFallsBetweenNowAnd2159InTheEvening() {
        // Runs the check at 19:10, 20:10 and 21:10 local time; each pass sets a new zone before
        // scheduling.
        for (int hour = 19; hour <= 21; hour++) {
            long now = clockAt(hour);
            new NotificationAlarmScheduler(app).scheduleRandomAlarm();

            ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // One minute of slack below now, so a trigger that falls slightly earlier than the
            // captured now still passes.
            assertTrue("hour " + hour, alarm.triggerAtTime >= now - 60_000);
            // Calendar.getInstance uses the default zone set by clockAt, so the hour read is
            // local. At 21:10, for example, only a trigger within hour 21 passes.
            assertTrue("hour " + hour, at.get(Calendar.HOUR_OF_DAY) >= hour && at.get(Calendar.HOUR_OF_DAY) <= 21);
            // The alarm's intent must carry the fetch type, the one that leads to the public
            // notification.
            assertEquals("requestPublicNotification", shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"));
        }
    }

    @Test
    public void noAlarmOutsideTheEvening() {
        // At 10:10 local time, no alarm may be scheduled.
        clockAt(10);
        new NotificationAlarmScheduler(app).scheduleRandomAlarm();

        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void fetchedNotificationOpensTheMainScreenOnItsNotice() throws Exception {
        signIn(ACCOUNT);
        launch(MainActivity.class);
        // The first delivered alarm is the daily one, which must set the fetch alarm; the second
        // delivers that fetch.
        driver.alarm();
        assertEquals("requestPublicNotification", shadowOf(driver.nextAlarm().operation).getSavedIntent().getStringExtra("type"));
        driver.alarm();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fetch completes asynchronously, so the test polls until a notification with id 0 is
        // posted.
        waitUntil(() -> shadowOf(manager).getNotification(0) != null);
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals("새 포스트잇 주제가 열렸습니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("1", opens.getStringExtra("contentId"));
        assertEquals("new-postit-theme", opens.getStringExtra("typeString"));

        // The next evening's notification, the first still unopened, opens its own notice.
        locked(st -> {
            JsonObject next = new JsonObject();
            next.addProperty("id", "2");
            next.addProperty("message", "새 공지가 있습니다.");
            st.catalog.getAsJsonArray("public_notifications").add(next);
            return null;
        });
        driver.alarm();
        driver.alarm();
        // The notification under id 0 is replaced, and its intent must now carry contentId 2, not
        // the id of the unopened first one.
        waitUntil(() -> "2".equals(shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getStringExtra("contentId")));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Sets the default time zone so that the local time now is hour:10; returns now. */
    private static long clockAt(int hour) {
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;
        long offset = hour * 3_600_000L + 10 * 60_000L - Math.floorMod(now, day);
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
        return now;
    }
}
