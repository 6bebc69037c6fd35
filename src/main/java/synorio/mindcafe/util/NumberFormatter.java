/*
 * Formats a number with comma grouping in threes and no fraction digits, so 1234567.0 becomes
 * "1,234,567".
 */
package synorio.mindcafe.util;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatNumber(Double num) {
        DecimalFormat df = new DecimalFormat("#,###");

        return df.format(num);
    }
}
