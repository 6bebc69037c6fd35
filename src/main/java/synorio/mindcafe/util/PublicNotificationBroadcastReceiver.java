/*
 * Broadcast receiver for both alarms set by NotificationAlarmScheduler. onReceive saves the
 * context and reads the "type" extra: "registerAlarm" sets the evening one-shot alarm, and
 * "requestPublicNotification" queues a Volley request for public notifications. The success
 * listener shows the first returned message as a system notification that opens MainActivity. The
 * inner listeners run after onReceive and read the saved context field.
 */
package synorio.mindcafe.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import synorio.mindcafe.R;
import synorio.mindcafe.ui.view.refactoring.main.MainActivity;
import synorio.mindcafe.volley.AbstractCustomSuccessListener;
import synorio.mindcafe.volley.ApiErrorListener;
import synorio.mindcafe.volley.request.ReceivePublicNotificationsRequest;
import synorio.mindcafe.volley.response.PublicNotificationsResponse;
import synorio.mindcafe.volley.response.ServerErrorDetail;
import synorio.mindcafe.volley.policy.CustomRetryPolicy;
import synorio.mindcafe.volley.queue.RequestQueueHolder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.util.List;

public class PublicNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive and read later by the Volley listeners and showNotification.
     */
    private Context context;

    /**
     * The content id and type string travel as extras to MainActivity when the notification is
     * tapped.
     */
    private void showNotification(String title, String body, String contentId, String typeString) {
        String CHANNEL_ID = "mindcafe_channel_01";

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("typeString", typeString);
        // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK makes
        // MainActivity the only activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification's extras overwrite an
        // earlier pending tap intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel = null;
        // From Android O on, a notification needs a channel; creating one whose id already exists
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notificationChannel is non-null here because the block above ran under the same
            // version check.
            notificationBuilder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setVibrate(new long[]{1000, 1000})
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Sends the request with default params through the shared queue; results arrive
     * asynchronously in the listeners below.
     */
    public void fetchPublicNotification() {
        RequestQueue queue = RequestQueueHolder.getInstance(context)
                .getRequestQueue();

        ReceivePublicNotificationsRequest.PublicNotificationsParams params = new ReceivePublicNotificationsRequest.PublicNotificationsParams();

        Request<?> req = ReceivePublicNotificationsRequest.create(context, params, new SuccessResponseListener(), new ErrorResponseListener());

        // CustomRetryPolicy replaces Volley's default timeout and retry settings for this request.
        req.setRetryPolicy(new CustomRetryPolicy());
        queue.add(req);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be set before fetchPublicNotification, because the listeners use this context when
        // the response arrives.
        this.context = context;
        NotificationAlarmScheduler alarm = new NotificationAlarmScheduler(context);

        // A missing intent or extra does nothing; type names match case-insensitively, and unknown
        // types are ignored.
        if (intent != null && intent.getStringExtra("type") != null) {
            if (intent.getStringExtra("type").equalsIgnoreCase("registerAlarm")) {
                alarm.scheduleRandomAlarm();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("requestPublicNotification")) {
                fetchPublicNotification();
            }
        }
    }

    /**
     * Relies wholly on ApiErrorListener: parse the error body and run the shared error handling.
     */
    private class ErrorResponseListener extends ApiErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            super.onErrorResponse(volleyError);
        }
    }

    /**
     * Runs after handleErrors, which ends processing with BreakException on the four error codes
     * it knows, so only other server errors reach the toast here.
     */
    private class SuccessResponseListener extends AbstractCustomSuccessListener<PublicNotificationsResponse> {
        @Override
        protected void handleResponse(PublicNotificationsResponse response) {
            List<ServerErrorDetail> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                Toast.makeText(context, response.errors.get(0)
                        .getMessage(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Only the first notification in the list is shown, and nothing is shown when its
                // message is null.
                if (response.publicNotifications != null && response.publicNotifications.size() > 0) {
                    if (response.publicNotifications.get(0).message != null) {
                        showNotification(context.getString(R.string.app_name),
                                response.publicNotifications.get(0).message,
                                response.publicNotifications.get(0).id,
                                response.publicNotifications.get(0).typeString);
                    }
                }
            }
        }
    }
}
