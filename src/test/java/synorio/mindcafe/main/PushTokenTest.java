/*
 * Checks two things the main screen does when a signed-in user launches it. It sends the Firebase
 * instance-id token to the server as that user's message target, and it schedules one repeating
 * alarm. mtid reads a user's stored target from the server state under its lock, so a test can
 * poll it with waitUntil until the launch's request has landed.
 */
package synorio.mindcafe.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import synorio.mindcafe.stub.State;
import synorio.mindcafe.util.PublicNotificationBroadcastReceiver;

import java.util.Calendar;
import java.util.List;

/**
 * Job 6: the instance-id token goes to POST /api/update-message-target-id, and the daily
 * notification alarm is set.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends MainTestBase {

    private String mtid(String userId) {
        State state = server.state();
        synchronized (state) {
            return state.user(userId).mtid;
        }
    }

    @Test
    public void theInstanceIdTokenIsSentAsTheMessageTarget() throws Exception {
        signIn("1");
        launch();

        // Polls until the server holds a target for user 1, then compares it with the token
        // FirebaseInstanceId hands out in this process.
        waitUntil(() -> mtid("1") != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), mtid("1"));
    }

    @Test
    public void theDailyAlarmIsSetForSevenInTheEvening() throws Exception {
        signIn("1");
        launch();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        // Exactly one alarm is scheduled, repeating once a day.
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Calendar.getInstance uses the default time zone, so the trigger reads as 19:00 with
        // minute 0 on the local clock.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The alarm's pending intent, read from the intent its shadow saved, targets
        // PublicNotificationBroadcastReceiver with type registerAlarm.
        assertEquals(PublicNotificationBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("registerAlarm", shadowOf(alarm.operation).getSavedIntent().getStringExtra("type"));
    }
}
