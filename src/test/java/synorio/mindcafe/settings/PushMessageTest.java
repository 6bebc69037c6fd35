/*
 * Checks push handling by having the driver hand data maps to MyFirebaseMessagingService, and
 * checks that a new token reaches the server. message() builds each map with the target user,
 * text, content id, type and an optional count. latestNotification() reads the notification posted
 * under id 0, and asserts it exists before the test looks at its text and intent. One test also
 * registers a local broadcast receiver to capture the count the service passes on. Another shows
 * that the intent a story message opens depends on whether an app screen is open.
 */
package synorio.mindcafe.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import synorio.mindcafe.fcm.MyFirebaseMessagingService;
import synorio.mindcafe.ui.view.SettingsActivity;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 8: push messages handed to MyFirebaseMessagingService by the driver, as the push service
 * would, and a new push token sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends SettingsTestBase {

    @Test
    public void messageForMeNotifiesAndTellsTheMainScreen() throws Exception {
        signIn(ACCOUNT);
        List<String> counts = new ArrayList<>();
        // Registered before the push, so the count the service broadcasts under
        // "sendBroadCastNotify" is caught in the list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getStringExtra("cnt"));
            }
        }, new IntentFilter("sendBroadCastNotify"));

        // Content 101, type 2, count 3, sent to the signed-in account.
        driver.push(message(ACCOUNT, "101", "2", "3"));

        Notification n = latestNotification();
        assertEquals("새 댓글이 달렸습니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("101", opens.getStringExtra("contentId"));
        assertEquals("2", opens.getStringExtra("contentsType"));
        // Exactly one broadcast arrives, and it carries the message's count.
        assertEquals(Collections.singletonList("3"), counts);
    }

    /** A story message (type 1) opens the story itself while the app is on screen. */
    @Test
    public void storyMessageOpensTheStoryWhileTheAppIsOnScreen() throws Exception {
        signIn(ACCOUNT);

        // With no screen of the app open, a story message opens the main screen.
        driver.push(message(ACCOUNT, "101", "1", null));
        Intent opens = shadowOf(latestNotification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        launch(SettingsActivity.class);
        // With the settings screen open, the same message opens the story screen with the story's
        // id.
        driver.push(message(ACCOUNT, "101", "1", null));
        opens = shadowOf(latestNotification().contentIntent).getSavedIntent();
        assertEquals(StoryDetailActivityKt.class.getName(), opens.getComponent().getClassName());
        assertEquals("101", opens.getStringExtra("storyId"));
    }

    /** A second message, while the first is still unopened, opens its own content. */
    @Test
    public void aSecondMessageOpensItsOwnContent() throws Exception {
        signIn(ACCOUNT);

        driver.push(message(ACCOUNT, "201", "2", null));
        driver.push(message(ACCOUNT, "202", "2", null));

        // The notification under id 0 must open the second message's content, not the first one's.
        assertEquals("202", shadowOf(latestNotification().contentIntent).getSavedIntent().getStringExtra("contentId"));
    }

    @Test
    public void messageForAnotherUserIsDropped() throws Exception {
        signIn(ACCOUNT);

        // The target user is 2 while user 1 is signed in, so no notification may be posted.
        driver.push(message("2", "101", "2", "1"));

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsSentToTheServer() throws Exception {
        signIn(ACCOUNT);
        // The service is created by Robolectric, and the token callback is called on it directly.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("token-42");

        // The token is polled for on the server's user record, under mtid.
        waitUntil(() -> "token-42".equals(user(ACCOUNT).mtid));
    }

    // ---- helpers ----

    private Map<String, String> message(String userId, String storyId, String type, String count) {
        Map<String, String> data = new HashMap<>();
        data.put("mtuid", userId);
        data.put("msg", "새 댓글이 달렸습니다.");
        data.put("b_id", storyId);
        data.put("type", type);
        // The cnt key is left out when no count is given.
        if (count != null) data.put("cnt", count);
        return data;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification latestNotification() {
        // Fails the test straight away when nothing is posted under id 0, instead of failing later
        // on a null field.
        Notification n = shadowOf(notifications()).getNotification(0);
        assertNotNull(n);
        return n;
    }
}
