/*
 * Turns an epoch-millisecond timestamp into a Korean relative-time label: "just now", minutes,
 * hours or days ago, then month and day. A timestamp from a different calendar year always gets
 * the full year-month-day form. Fields hold one call's working values and are overwritten on each
 * call.
 */
package synorio.mindcafe.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {

    long elapsedMillis;
    SimpleDateFormat dateFormat;

    Date date;
    int currentYear;

    public String formatRelativeTime(Long ts) {

        String ret = null;

        elapsedMillis = System.currentTimeMillis() - ts;
        date = new Date(ts);
        currentYear = Calendar.getInstance()
                .get(Calendar.YEAR);

        // Each step uses integer division; 90 minutes elapsed fails the minute test (90 > 60) and
        // gives 90/60 = 1, "1시간 전". A future timestamp gives a negative value and lands here.
        if (elapsedMillis / 1000 <= 60) {
            ret = "방금 전";
        } else if (elapsedMillis / 1000 / 60 <= 60) {
            ret = String.valueOf(elapsedMillis / 1000 / 60) + "분 전";
        } else if (elapsedMillis / 1000 / 60 / 60 <= 24) {
            ret = String.valueOf(elapsedMillis / 1000 / 60 / 60) + "시간 전";
        } else if (elapsedMillis / 1000 / 60 / 60 / 24 <= 30) {
            ret = String.valueOf(elapsedMillis / 1000 / 60 / 60 / 24) + "일 전";
        } else if (elapsedMillis / 1000 / 60 / 60 / 24 / 30 <= 12) {
            dateFormat = new SimpleDateFormat("MM월 dd일");
            ret = dateFormat.format(date);
        }

        // This check overrides any earlier label: a post from 31 Dec seen on 1 Jan shows its full
        // date, not hours ago.
        dateFormat = new SimpleDateFormat("yyyy");
        if (currentYear != Integer.parseInt(dateFormat.format(date))) {
            dateFormat = new SimpleDateFormat("yyyy년 MM월 dd일");
            ret = dateFormat.format(date);
        }
        return ret;
    }
}
