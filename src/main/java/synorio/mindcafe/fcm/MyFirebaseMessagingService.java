/*
 * Handles Firebase Cloud Messaging events. Incoming data messages become a local notification and
 * can set the app icon badge count. Refreshed registration tokens are sent to the server through
 * the shared Volley request queue. onMessageReceived reads mtuid, msg, b_id, type and cnt from the
 * data payload and, when mtuid is present, acts only if it matches the stored user id. It then
 * calls showNotification, which picks the screen the notification opens from the activity
 * currently on top. Every notification uses id 0 on one channel, so each new one replaces the
 * previous one.
 */
package synorio.mindcafe.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.ui.view.refactoring.storydetail.view.StoryDetailActivityKt;
import synorio.mindcafe.util.NotificationAlarmScheduler;
import synorio.mindcafe.util2.AppConfig;
import synorio.mindcafe.util2.DeviceInfo;
import synorio.mindcafe.util2.UserProperties;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;
import synorio.mindcafe.volley.request.UpdateMessageTargetRequest;
import synorio.mindcafe.volley.response.NoDataResponseD;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes sure the shared request queue is initialized
        RequestQueueHolder.getInstance(this).getRequestQueue();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "Received onMessageReceived()");
        Log.d("MyFirebaseMsgService", "Bundle data: " + remoteMessage.getData());
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Each of the five keys is optional; a missing key gives null, and a null msg shows a
        // notification with no body text.
        String mtuid = (String)remoteMessage.getData().get("mtuid");
        String msg = (String)remoteMessage.getData().get("msg");
        String b_id = (String)remoteMessage.getData().get("b_id");
        String type = (String)remoteMessage.getData().get("type");
        String cnt = (String)remoteMessage.getData().get("cnt");

        // When mtuid is present, the message is shown only if it matches the stored user id,
        // ignoring case. When mtuid is absent, the message is always shown.
        if(mtuid!=null){
            if(mtuid.equalsIgnoreCase(UserProperties.getUserId(getApplicationContext()))) {
                showNotification(msg, b_id, type);
                if (cnt != null) {
                    // parseInt throws NumberFormatException for a cnt that is not a plain integer.
                    // For example "3" sets the badge to 3, but "three" stops the rest of this
                    // method.
                    me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(cnt));

                    // Only the matched-user branch also broadcasts the count inside the app, under
                    // action sendBroadCastNotify, with cnt kept as a string.
                    Intent intent = new Intent("sendBroadCastNotify");
                    intent.putExtra("cnt", cnt);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            }
        }else{
            showNotification(msg, b_id, type);
            if (cnt != null) {
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(getApplicationContext(), Integer.parseInt(cnt));
            }
        }

        // Reschedule the daily local notification and show the notification payload
        if (AppConfig.isAutoLoginEnabled(getApplicationContext())) {
            NotificationAlarmScheduler notificationAlarmScheduler = new NotificationAlarmScheduler(this);
            // The alarm is cancelled before scheduling, so it is reset on every received message
            // while auto login is on.
            notificationAlarmScheduler.cancelAlarm();
            notificationAlarmScheduler.scheduleDailyAlarm();
            if (remoteMessage.getNotification() != null) {
                // This uses the same id 0, so this notification replaces any one already shown
                // above for the same message.
                showNotification(remoteMessage.getNotification().getBody(), b_id, type);
            }
        }

    }

    @Override
    public void onNewToken(String s) {
        Log.d("MyFirebaseMsgService", "onNewToken");

        // The token reaches the server from here only when auto login is enabled; otherwise it is
        // dropped.
        if (AppConfig.isAutoLoginEnabled(this)) {
            sendTokenToServer(s);
        }
        super.onNewToken(s);
    }

    private void sendTokenToServer(String token) {
        RequestQueue requestQueue = RequestQueueHolder.getInstance(getApplicationContext()).getRequestQueue();
        // Sends the value from AppConfig.getFcmToken, the device's Android id and OS name, and the
        // new token s in a single request.
        Request<NoDataResponseD> request = new UpdateMessageTargetRequest(getApplicationContext(), AppConfig.getFcmToken(), DeviceInfo.getAndroidId(getApplicationContext()), DeviceInfo.osName, token, new TokenSuccessListener(), new TokenErrorListener(), null);
        request.setRetryPolicy(new CustomRetryPolicy());
        requestQueue.add(request);
    }

    /**
     * Shows only the first server error as a toast; a response with no errors does nothing.
     */
    private class TokenSuccessListener extends AbstractCustomSuccessListener<NoDataResponseD> {

        @Override
        protected void handleResponse(NoDataResponseD response) throws BreakException {
            if(response != null){
                if(response.errors != null && !response.errors.isEmpty()) {
                    Toast.makeText(getApplicationContext(), response.errors.get(0).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Adds nothing to the base error handling.
     */
    private class TokenErrorListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
        }
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void showNotification(String msg, String b_id, String type) {

        // Reads the top activity of the most recent task to choose the notification's target. On
        // newer Android versions, getRunningTasks reports only the caller's own tasks.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName componentInfo = null;
        if (am != null) {
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                componentInfo = runningTasks.get(0).topActivity;
            }
        }
        String activityName;
        // When no task info is available, the name stays empty, so the story-detail branch below
        // cannot be taken.
        if (componentInfo != null) {
            activityName = componentInfo.getClassName();
        } else {
            activityName = "";
        }

        // Noti Settings
        String channelId = "mindcafe_channel_01";

        // By default the notification opens the main screen in a new task that clears any existing
        // one.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Story detail opens only when the top activity's class name contains "view" and type is
        // "1". For example, type "1" with an empty name still opens MainActivity.
        if (activityName.contains("view") && "1".equalsIgnoreCase(type)) {
            intent = new Intent(this, StoryDetailActivityKt.class);
            intent.putExtra("storyId", b_id);
            // Adding 0 leaves the story-detail intent with no flags, unlike the MainActivity
            // intent.
            intent.addFlags(0);
        } 
        // Both targets get contentId and contentsType; story detail also receives the same b_id as
        // storyId.
        intent.putExtra("contentId", b_id);
        intent.putExtra("contentsType", type);
        
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification replaces the extras
        // of the pending intent held by the previous one, and FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = null;
        // Notification channels exist only from Android O. Creating a channel that already exists
        // with this id does not fail, so this call runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder must name a channel, which is why the channel is created
            // first.
            notificationBuilder = new NotificationCompat.Builder(this, notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // From Lollipop on, the status-bar icon is tinted with the notification colour; older
        // versions use the launcher foreground icon instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
            notificationBuilder.setColor(getResources().getColor(R.color.noti_color));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        }

        notificationBuilder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL);

        // Because the id is fixed, only the newest notification from this service stays visible.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
