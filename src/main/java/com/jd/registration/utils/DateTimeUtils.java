/*
 * Converts between the app's compact date strings (ddMMyyyy) and time strings (HHmmss) and Unix
 * seconds, Date objects, display forms, day counts and durations. Most methods build a new
 * SimpleDateFormat in the device's default locale and time zone on each call. The 12-hour
 * conversions share the lazily created static formatters sdf12HourPM and sdfTIME_FORMAT, and the
 * two comparison methods share sSdf, so the first caller creates each formatter and later calls
 * reuse it. Parse failures are caught and their stack traces printed, and each method then returns
 * its own fallback: 0, -1, null, "" or false.
 */
package com.jd.registration.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils {

    /**
     * Formatter for 12 hour clock time along with AM or PM
     */
    private static SimpleDateFormat sdf12HourPM = null;
    /**
     * Shared ddMMyyyyHHmmss parser, created on first use by compareDateTime or
     * isFirstDateTimeOldThanSecond and then reused by both.
     */
    private static SimpleDateFormat sSdf = null;
    private static final String DATE_FORMAT_DD_MM_YY = "ddMMyy";
    /**
     * Formatter for HHmmss time
     */
    private static SimpleDateFormat sdfTIME_FORMAT = null;
    /**
     * Replaced with a new formatter on every call to getFormattedDateAndTime_MMM.
     */
    private static SimpleDateFormat sDFDATE_FORMAT = null;

    /**
     * Storage format for dates. Concatenating it with TIME_FORMAT gives the combined
     * "ddMMyyyyHHmmss" pattern used by the date-plus-time parsers.
     */
    public static final String DATE_FORMAT = "ddMMyyyy";
    private static final String TIME_FORMAT = "HHmmss";
    private static final String TIME_FORMAT_WITHOUT_SECOND = "HHmm";
    private static final String TIME_FORMAT_12_HOUR_AM_PM = "hh:mm aa";
    private static final String TAG = "DateTimeUtils";
    public static final String DATE_FORMAT_TO_DISPLAY = "dd-MM-yyyy";
    /**
     * Appending these two zeros to an HHmm string gives the HHmmss form that the parsers in this
     * class expect.
     */
    public static final String SUFFIX_ADDED_SECOND_PART_Q3 = "00";
    public static final String DATE_FORMAT_TO_DISPLAY_MMM = "dd-MMM-yyyy";

    /**
     * Integer division truncates the milliseconds. For example, 1700000000999 ms becomes
     * 1700000000 s.
     */
    public static long getCurrentUnixTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Formats today in DATE_FORMAT. On 5 March 2024 the result is "05032024". It gives the same
     * result as getTodayDate and differs only in its log tag.
     */
    public static String getCurrentDate() {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
        String todayAsString = dateFormat.format(calender.getTime());
        LogUtil.v("Utility", "todayAsString: " + todayAsString);
        return todayAsString;
    }

    /**
     * Joins the two strings and parses them as local time, so "05032024" with "143000" means 5
     * March 2024 at 14:30:00 in the device's zone. If parsing fails, the Date stays null and the
     * method returns 0.
     */
    public static long getUnixTimeFromDateTime(String date, String time) {
        SimpleDateFormat sdfTimeDate = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT + DateTimeUtils.TIME_FORMAT,
                Locale.getDefault());

        Date stringToDateObj = null;
        try {
            stringToDateObj = sdfTimeDate.parse(date + time);
            LogUtil.v(TAG, "in getUnixTimeFromDateTime. dateObj: " + stringToDateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long miliValue = 0;
        if(stringToDateObj != null){
            miliValue = stringToDateObj.getTime();
        }
        miliValue = miliValue / 1000;
        LogUtil.v(TAG, "in getUnixTimeFromDateTime. miliValue: " + miliValue);
        return miliValue;
    }

    /**
     * Current local time as six digits. At 14:30:05 the result is "143005".
     */
    public static String getCurrentTimeOnly() {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT, Locale.getDefault());
        return dateFormat.format(calender.getTime());
    }

    /**
     * Whole days from the given date to today. Both values are parsed as local midnight, and each
     * has its zone offset (including daylight saving) added, so the difference is an exact
     * multiple of a day. TimeUnit then truncates it to days. For example, "01032024" with today
     * "05032024" gives 4. A future date gives a negative count. A parse failure returns -1.
     */
    public static long getHowOldDate(String date) {
        SimpleDateFormat dates = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
        Date date1 = null;
        Date date2 = null;

        long difference = -1;
        try {
            date1 = dates.parse(date);
            date2 = dates.parse(getTodayDate());
            difference = (date2.getTime() + dates.getTimeZone().getOffset(date2.getTime()))
                    - (date1.getTime() + dates.getTimeZone().getOffset(date1.getTime()));
            long days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
            LogUtil.v(TAG, "in getHowOldDate. days: " + days);
            return days;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Uses the English locale so the weekday name does not follow the device language. On a Monday
     * the result is "Every Monday".
     */
    public static String getCurrentDay() {
        Date date = Calendar.getInstance().getTime();

        // Full weekday name
        DateFormat formatter = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        String currentDay = "Every " + formatter.format(date.getTime());
        LogUtil.v(TAG, "currentDay:" + currentDay);
        return currentDay;
    }

    /**
     * Current local time as four digits, with no seconds. At 14:30 the result is "1430".
     */
    public static String getCurrentTimeOnly_WithoutSecond() {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT_WITHOUT_SECOND, Locale.getDefault());
        return dateFormat.format(calender.getTime());
    }

    /**
     * Today in DATE_FORMAT. getHowOldDate parses this value back, so both must use the same
     * pattern.
     */
    public static String getTodayDate() {
        Calendar calender = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
        String todayAsString = dateFormat.format(calender.getTime());
        LogUtil.v(TAG, "in getTodayDate(). todayAsString: " + todayAsString);
        return todayAsString;
    }


    /**
     * Converts an HHmmss string to hh:mm with an AM/PM marker, so "143000" becomes "02:30 PM". The
     * marker text follows the default locale. Both formatters are static and are created on first
     * use. Returns null if parsing fails. Progress goes to standard output, not LogUtil.
     */
    public static String convertTo12HourTimeFormat(String timeStr) {
        System.out.println("in convertTo12HourTimeFormat. timeStr: " + timeStr);
        if (sdf12HourPM == null) {
            System.out.println("in convertTo12HourTimeFormat. sdf12HourPM: " + sdf12HourPM);
            sdf12HourPM = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT_12_HOUR_AM_PM, Locale.getDefault());
        }

        String time12HourString = null;
        try {
            if (sdfTIME_FORMAT == null) {
                sdfTIME_FORMAT = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT, Locale.getDefault());
            }
            Date time24Hour = sdfTIME_FORMAT.parse(timeStr);
            time12HourString = sdf12HourPM.format(time24Hour);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        System.out.println("in convertTo12HourTimeFormat. time12HourString: " + time12HourString);
        return time12HourString;
    }

    /**
     * Performs the same conversion as convertTo12HourTimeFormat and uses the same shared
     * formatters, but prints nothing. Returns null on failure.
     */
    public static String get12HourTimeFormatTime(String timeStr) {
        String time12HourString = null;
        try {
            if (sdf12HourPM == null) {
                sdf12HourPM = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT_12_HOUR_AM_PM, Locale.getDefault());
            }
            try {
                if (sdfTIME_FORMAT == null) {
                    sdfTIME_FORMAT = new SimpleDateFormat(DateTimeUtils.TIME_FORMAT, Locale.getDefault());
                }
                Date time24Hour = sdfTIME_FORMAT.parse(timeStr);
                time12HourString = sdf12HourPM.format(time24Hour);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return time12HourString;
    }

    /**
     * Calendar.add handles the month and year rollover. "01032024" gives "29022024" in a leap
     * year. Returns null if the input cannot be parsed.
     */
    public static String getPreviousDate(String dateStr) {
        String previousDateString = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
            Date date = dateFormat.parse(dateStr);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, -1);
            date = cal.getTime();
            previousDateString = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return previousDateString;
    }

    /**
     * Steps forward one day with rollover. "31122023" gives "01012024". Returns null on a parse
     * failure.
     */
    public static String getNextDate(String dateStr) {
        String nextDate = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
            Date date = dateFormat.parse(dateStr);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);
            date = cal.getTime();
            nextDate = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return nextDate;
    }

    /**
     * Today minus MAX_DAYS_TO_KEEP_RECORDS_IN_DB (90) days, formatted as ddMMyyyy. For example, 5
     * March 2024 gives "06122023", because the subtraction crosses 29 February.
     */
    public static String getMaxLastDateAllowed() {
        String date90DaysOldDate = null;
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -Constants.MAX_DAYS_TO_KEEP_RECORDS_IN_DB);
            Date result = c.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
            date90DaysOldDate = dateFormat.format(result);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return date90DaysOldDate;
    }

    /**
     * Returns the elapsed time from the first date-time to the second as hours and minutes. For
     * example, 05032024 083000 to 05032024 101500 is 6300000 ms, which gives 1 hour and 105 % 60 =
     * 45 minutes, so "1:45". Minutes below 10 are zero-padded ("2:05"), but hours are not. If
     * either parse fails, the Date stays null, and the outer catch turns the resulting exception
     * into a null return.
     */
    public static String getTimeDifference(String time1, String time1HHMMSS, String time2, String time2HHMMSS) {

        String finalHrMin = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT + TIME_FORMAT, Locale.getDefault());

            Date d1 = null;
            Date d2 = null;

            try {
                d1 = format.parse(time1 + time1HHMMSS);
                d2 = format.parse(time2 + time2HHMMSS);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Get msec from each, and subtract.
            long diff = d2.getTime() - d1.getTime();

            int hours = (int) (diff / (1000 * 60 * 60));
            int minutes = (int) (diff / (1000 * 60)) % 60;

            finalHrMin = null;
            if (minutes < 10) {
                finalHrMin = hours + ":0" + minutes;
            } else {
                finalHrMin = hours + ":" + minutes;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return finalHrMin;
    }

    /**
     * Compares two date-time values.
     *
     * @param time1       first date (ddMMyyyy)
     * @param time1HHMMSS first time (HHmmss)
     * @param time2       second date (ddMMyyyy)
     * @param time2HHMMSS second time (HHmmss)
     * @return negative, zero or positive as the first is before, equal to or after the second; 0 on error
     */
    public static int compareDateTime(String time1, String time1HHMMSS, String time2,
                                      String time2HHMMSS) {

        int finalHrMin = 0;
        try {

            // The parser is created once and shared with isFirstDateTimeOldThanSecond.
            if (sSdf == null) {
                sSdf = new SimpleDateFormat(DATE_FORMAT + TIME_FORMAT, Locale.getDefault());
            }

            Date dateTime1 = sSdf.parse(time1 + time1HHMMSS);
            Date dateTime2 = sSdf.parse(time2 + time2HHMMSS);

            // Date.compareTo returns -1, 0 or 1 according to the two millisecond values.
            finalHrMin = dateTime1.compareTo(dateTime2);

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return finalHrMin;
    }


    /**
     * True only when the first date-time is strictly earlier than the second. For example,
     * 05032024 080000 against 05032024 090000 gives true. Equal values give false, and so does a
     * parse failure, through the early return in the catch.
     */
    public static boolean isFirstDateTimeOldThanSecond(String time1, String time1HHMMSS, String time2,
                                                       String time2HHMMSS) {
        LogUtil.v(TAG, "in isFirstDateTimeOldThanSecond(). time1Str: " + time1HHMMSS + "\ttime2Str" + time2HHMMSS);
        int finalHrMin = 0;
        try {

            if (sSdf == null) {
                sSdf = new SimpleDateFormat(DATE_FORMAT + TIME_FORMAT, Locale.getDefault());
            }

            Date dateTime1 = sSdf.parse(time1 + time1HHMMSS);
            Date dateTime2 = sSdf.parse(time2 + time2HHMMSS);
            LogUtil.v(TAG, "in isFirstDateTimeOldThanSecond(). dateTime1: " + dateTime1 + "\tdateTime2" + dateTime2);
            /**
             * 0 - If they are equal, they are considered to be same.
             * Negative - If first object is less than second object
             * Positive - If second object is less than first object
             */
            finalHrMin = dateTime1.compareTo(dateTime2);

        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
        return finalHrMin < 0 ? true : false;
    }

    /**
     * The calendar is set to GMT, but the formatter keeps the default time zone. The "Z" pattern
     * therefore prints the device's current offset, such as "+0530" or "-0800".
     */
    public static String getCurrentTimeZone() {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date currentLocalTime = mCalendar.getTime();
        DateFormat date = new SimpleDateFormat("Z");
        String localTime = date.format(currentLocalTime);
        LogUtil.d("getCurrentTimeZone", localTime);
        return localTime;
    }

    /**
     * Calendar months are zero-based, so getFormattedDate(2024, 2, 5) gives "05032024". Only the
     * date fields are set, and the time of day is left at the current time, which does not affect
     * the date-only output.
     */
    public static String getFormattedDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DATE_FORMAT, Locale.getDefault());
        String formatted_dateString = dateFormat.format(cal.getTime());
        LogUtil.d(TAG, "in getFormattedDate dateString: " + formatted_dateString);
        return formatted_dateString;
    }

    /**
     * Turns "05032024" into "05-Mar-2024". The month abbreviation follows the default locale.
     * Returns "" if the input cannot be parsed.
     */
    public static String getFormattedDateAndTime_MMM(String serviceDate) {
        String formattedDate = "";
        try {
            Date date = (sDFDATE_FORMAT = new SimpleDateFormat("ddMMyyyy", Locale.getDefault())).parse(serviceDate);
            formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
