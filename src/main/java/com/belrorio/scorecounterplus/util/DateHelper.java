/*
 * Formats an epoch-millisecond timestamp with the default locale's date-time format. A zero or
 * negative timestamp, or any formatting error, gives an empty string.
 */
package com.belrorio.scorecounterplus.util;

import java.text.DateFormat;
import java.util.Date;

public class DateHelper {
    public static String getDateTime(long timestamp) {
        if (timestamp <= 0) return "";
        String dateString = "";
        try {
            Date date = new Date();
            date.setTime(timestamp);
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateString = dateFormat.format(date);
        } catch (Exception e) {
        }
        return dateString;
    }
}
