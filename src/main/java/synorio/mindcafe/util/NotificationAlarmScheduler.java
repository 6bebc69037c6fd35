/*
 * Schedules and cancels the alarms that drive public notifications, each a broadcast to
 * PublicNotificationBroadcastReceiver. A daily repeating alarm around 19:00 carries type
 * "registerAlarm"; when it fires, the receiver calls scheduleRandomAlarm, which may set a one-shot
 * alarm later that evening with type "requestPublicNotification" to fetch and show a notification.
 * The two alarms use different request codes, so neither replaces the other.
 */
package synorio.mindcafe.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Random;

public class NotificationAlarmScheduler {

    private Context context;

    public NotificationAlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Cancels only the daily alarm; the one-shot alarm under request code 0 is left as is.
     */
    public void cancelAlarm() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, PublicNotificationBroadcastReceiver.class);

        // Request code 1 and the same target class match the daily alarm's PendingIntent, because
        // intent matching ignores extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        if (alarm != null) {
            alarm.cancel(pi);
            if (pi != null) {
                pi.cancel();
            }
        }
    }

    /**
     * Seconds and milliseconds keep their current values, so the trigger falls within the 19:00
     * minute rather than exactly on it.
     */
    public void scheduleDailyAlarm() {
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 19);
        cal.set(Calendar.MINUTE, 0);

        Intent i = new Intent(context, PublicNotificationBroadcastReceiver.class);
        i.putExtra("type", "registerAlarm");

        // FLAG_UPDATE_CURRENT reuses the request-code-1 PendingIntent, so calling this again
        // replaces the daily alarm instead of adding one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm != null) {
            // If 19:00 has passed, the first trigger moves one day ahead: at 20:15 it is
            // tomorrow's 19:00, at 18:40 today's 19:00.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() > cal.getTimeInMillis() ? cal.getTimeInMillis() + 1000 * 60 * 60 * 24 : cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    pi);
        }
    }

    /**
     * Sets a one-shot fetch alarm only when called during hours 19 to 22. At any other hour it
     * does nothing. Hour 22 stays at 22 and sets an alarm only before minute 30.
     */
    public void scheduleRandomAlarm() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        Random random = new Random();


        Integer targetHour = null;
        Integer targetMinute = null;

        // Stays 1 only at hour 22 with minute 30 or later, which skips scheduling.
        int beforeRepeat = 1;

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        if (currentHour == 19) {
            // nextInt(3) adds 0 to 2, so the target hour is 19, 20 or 21.
            targetHour = 19 + random.nextInt(3);
        } else if (currentHour == 20) {
            targetHour = 20 + random.nextInt(2);
        } else if (currentHour == 21) {
            // nextInt(1) is always 0, so the target stays 21.
            targetHour = 21 + random.nextInt(1);
        } else if (currentHour == 22) {
            targetHour = 22;
        }

        if (targetHour != null) {
            if (targetHour == 22) {
                if (currentMinute < 30) {
                    // The minute falls between now and 29; at 22:10 it is 10 plus 0 to 19, so 10
                    // to 29.
                    targetMinute = currentMinute + random.nextInt(30 - currentMinute);
                    beforeRepeat = 0;
                }
            } else {
                // The minute falls between the current minute and 59, even when the target hour is
                // later than the current one; at 19:45 targeting 21 the minute is 45 to 59.
                targetMinute = currentMinute + random.nextInt(60 - currentMinute);
                beforeRepeat = 0;
            }

            if (0 == beforeRepeat) {
                // Starts from the current time and replaces only hour and minute, so the alarm is
                // always set for today.
                Calendar cal2 = Calendar.getInstance();

                cal2.set(Calendar.HOUR_OF_DAY, targetHour);
                cal2.set(Calendar.MINUTE, targetMinute);

                Intent i = new Intent(context, PublicNotificationBroadcastReceiver.class);
                i.putExtra("type", "requestPublicNotification");

                // Request code 0 keeps this apart from the daily alarm, and reusing the same
                // PendingIntent makes a second call replace a pending one-shot.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                if (alarm != null) {
                    alarm.set(AlarmManager.RTC_WAKEUP,
                            cal2.getTimeInMillis(),
                            pi);
                }
            }
        }
    }
}
