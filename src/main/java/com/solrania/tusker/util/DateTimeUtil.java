/*
 * Turns epoch-millisecond times into display strings and does small clock arithmetic. Each call
 * builds a fresh SimpleDateFormat in the default locale and time zone, so calls share no formatter
 * state and month names follow the device language. The current time comes from the device clock
 * or from NwTimeSync, depending on the device_time preference; addTimeToCalendar(Context, ...)
 * uses that choice, while isToday and the other addTimeToCalendar read System.currentTimeMillis
 * directly.
 */
package com.solrania.tusker.util;

import android.content.Context;
import android.util.Log;

import com.solrania.tusker.preference.ConfigPreference;
import com.solrania.tusker.wshandler.NwTimeSync;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static final String FORMAT_TIME_TWENTY_FOUR = "HH:mm";
    public static final String FORMAT_TIME_TWELVE = "hh:mm a";
    public static final String FORMAT_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd hh:mm a";

    public static long getTime(Context mContext){
        ConfigPreference configPreference;
        configPreference = ConfigPreference.getInstance();
        // A false device_time flag selects a new NwTimeSync on every call, and true selects the
        // device clock.
        if (!configPreference.getBoolValue(mContext, "device_time")) {
            NwTimeSync nwTimeSync = new NwTimeSync(mContext);
            return nwTimeSync.getCurrTime();
        } else {
            return new Date().getTime();
        }
    }

    /**
     * DateFormat.format accepts the boxed Long as epoch milliseconds and rejects a null with
     * IllegalArgumentException. For example, 14:05 becomes 02:05 with the locale's PM text, or
     * 14:05.
     */
    public static String getTime(Long longTime, boolean is12HrsFormat){
        SimpleDateFormat mSpfTime;


        if(is12HrsFormat)
            mSpfTime = new SimpleDateFormat(FORMAT_TIME_TWELVE, Locale.getDefault());
        else
            mSpfTime = new SimpleDateFormat(FORMAT_TIME_TWENTY_FOUR, Locale.getDefault());

        return mSpfTime.format(longTime);
    }

    public static String getDate(long dateTime,String format){
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(dateTime));
    }


    /**
     * On any failure the exception is logged and null is returned, so callers must allow for null;
     * getDateTimeForLog behaves the same way.
     */
    static public String getDateTimeForMfst(long msec) {
        String strDate = null;
        try {
            SimpleDateFormat mSpfDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            strDate = mSpfDate.format(msec);
        } catch (Exception e) {
            Log.e("getDateTimeForMfst", e.getMessage());
        }
        return strDate;
    }

    static public String getDateTime(long msec) {
        SimpleDateFormat mSpfDateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault());
        String strDateTime = mSpfDateTime.format(msec);
        return strDateTime;
    }

    static public String getDateTimes(long msec, boolean is12HrsFormat) {
        SimpleDateFormat mSpfDateTime;
        if (is12HrsFormat) {
            mSpfDateTime = new SimpleDateFormat("MMM d yyyy  hh:mm a", Locale.getDefault());
        } else {
            mSpfDateTime = new SimpleDateFormat("MMM d yyyy  HH:mm", Locale.getDefault());
        }
        String strDateTime = mSpfDateTime.format(msec);
        return strDateTime;
    }

    static public String getDateTimeForLog(long msec) {
        String strDateTime = null;
        try {
            SimpleDateFormat mSpfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            strDateTime = mSpfDateTime.format(msec);
        } catch (Exception e) {
            Log.e("getDateTimeForLog", e.getMessage());
        }
        return strDateTime;
    }

    static public String getDateTime(Long longTime) {
        SimpleDateFormat mSpfDateTime = new SimpleDateFormat("MMM d yyyy  hh:mm a", Locale.getDefault());
        return mSpfDateTime.format(longTime);
    }

    static public String getTime(Long longTime) {
        SimpleDateFormat mSpfDateTime = new SimpleDateFormat("MMM d hh:mm a", Locale.getDefault());
        return mSpfDateTime.format(longTime);
    }

    static public String getDate(Long longTime) {
        SimpleDateFormat mSpfDateTime = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
        return mSpfDateTime.format(longTime);
    }


    /**
     * Sets rather than adds: it keeps today's date and the current seconds and milliseconds, and
     * replaces only the hour and minute. At 09:41:27, (14, 30) gives today at 14:30:27. Because
     * Calendar is lenient, (25, 0) rolls over to 01:00 the next day.
     */
    public static long addTimeToCalendar(int hrs, int mins) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(System.currentTimeMillis());
        date.set(Calendar.HOUR_OF_DAY, hrs);
        date.set(Calendar.MINUTE, mins);
        return date.getTime().getTime();
    }

    /**
     * Adds offsets to the configured current time, with minutes overflowing into hours. A base of
     * 10:00 with (1, 90) gives 12:30, and negative values move backwards.
     */
    public static long addTimeToCalendar(Context mContext, int hrs, int mins) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(getTime(mContext));
        date.add(Calendar.HOUR, hrs);
        date.add(Calendar.MINUTE, mins);
        return date.getTime().getTime();
    }

    /**
     * Hours 12 to 24 become 12 and 1 to 12 with "PM", and hours below 12 are left as they are with "AM".
     * Minutes are not padded, so (14, 5) gives "2 : 5 PM". Any hour above 24 becomes 0.
     */
    public static String onTimeSetData(int hourOfDay, int mins, int sec) {
        String SE = "AM";
        if (hourOfDay >= 12) {
            switch (hourOfDay) {
                case 12:
                    break;
                case 13:
                    hourOfDay = 1;
                    break;
                case 14:
                    hourOfDay = 2;
                    break;
                case 15:
                    hourOfDay = 3;
                    break;
                case 16:
                    hourOfDay = 4;
                    break;
                case 17:
                    hourOfDay = 5;
                    break;
                case 18:
                    hourOfDay = 6;
                    break;
                case 19:
                    hourOfDay = 7;
                    break;
                case 20:
                    hourOfDay = 8;
                    break;
                case 21:
                    hourOfDay = 9;
                    break;
                case 22:
                    hourOfDay = 10;
                    break;
                case 23:
                    hourOfDay = 11;
                    break;
                case 24:
                    hourOfDay = 12;
                    break;
                default:
                    hourOfDay = 0;
                    break;
            }
            SE = "PM";
        }
        return "" + hourOfDay + " : " + mins + " " + SE;
    }

    /**
     * The value is divided by 60 and truncated. Results above 60 are split into hours and unpadded
     * minutes, so 7500 gives 125 and prints "2:5" with longStr, while 3600 gives exactly 60 and
     * stays "60" with shortStr. A null argument throws on unboxing.
     */
    static public String getHoursOrMins(Double lVal, String shortStr, String longStr) {
        int timeTemp = (int) (lVal / 60);
        String strReturn;

        if (timeTemp > 60) {
            int min = timeTemp % 60;
            int hrs = timeTemp / 60;
            strReturn = "" + hrs + ":" + min + " " + longStr;
        } else {
            lVal = (double) Math.round(timeTemp);
            strReturn = (int) lVal.doubleValue() + " " + shortStr;
        }
        return strReturn;
    }

    /**
     * Only the lower bound, the start of the current day, is checked, so any later instant counts
     * as today, including ones on later days.
     */
    static public boolean isToday(long msec) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(msec);
        Date date = cal.getTime();
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        if (date.compareTo(cal.getTime()) > 0)
            return true;
        else
            return false;
    }

    /**
     * Today's times show as hh:mm a alone and other times as yyyy-MM-dd hh:mm a; a null argument
     * throws on unboxing inside isToday.
     */
    static public String getFormattedDate(Long longTime) {
        if (isToday(longTime))
            return getDate(longTime, FORMAT_TIME_TWELVE);
        else
            return getDate(longTime, FORMAT_DATE_TIME);
    }
}
