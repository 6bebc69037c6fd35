/*
 * Holds two static shared lists and turns a compact registration timestamp into a Korean month,
 * day, AM/PM and twelve-hour clock label.
 */
package synorio.mindcafe.cache;

import android.content.Context;

import synorio.mindcafe.model.ItemGroup;
import synorio.mindcafe.volley.counseling.IdNamePair;

import java.util.ArrayList;

public class DisplayCache {
    public static ArrayList<ItemGroup> entries = new ArrayList<ItemGroup>();
    public static ArrayList<IdNamePair> queuedItems = new ArrayList<IdNamePair>();

    public static String formatDisplayTime(String regDate, Context context) {
        String timeString = "";

        // regDate must hold at least twelve digits laid out as year, month, day, hour and minute;
        // shorter input throws StringIndexOutOfBoundsException.
        String year = regDate.substring(0, 4);
        String month = regDate.substring(4, 6);
        String day = regDate.substring(6, 8);
        String hour = regDate.substring(8, 10);
        String minute = regDate.substring(10, 12);

        String timeDomain = "오전";
        // Hours 12 to 23 become 오후, with 12 shown as 12 and 14 as 02; morning hours keep their
        // text, so 00 stays 00.
        if(Integer.parseInt(hour) >= 12) {
            timeDomain = "오후";
            hour = String.valueOf(Integer.parseInt(hour) - 12);
            if(hour.equals("0")) {
                hour = "12";
            }
            else if (Integer.parseInt(hour) < 10) {
                hour = "0" + hour;
            }
        }

        timeString = month + "월 " + day + "일, " + timeDomain + " " + hour + ":" + minute;
        return timeString;
    }
}
