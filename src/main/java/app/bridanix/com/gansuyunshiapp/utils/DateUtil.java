/*
 * Gives the current time as yyyy-MM-dd, MM-dd, HH:mm or Unix seconds, and converts date strings.
 * Each call builds its own SimpleDateFormat in the device's default time zone.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时间，格式与列表比较时所用的一致
 */
public class DateUtil {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentDate_Md() {
        return new SimpleDateFormat("MM-dd").format(new Date());
    }

    public static String getCurrentDate_HM() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    //当前时间的 Unix 秒
    public static String getCurrentTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    //date 之后第 n 天，yyyy-MM-dd
    public static String getNextDay(String date, String n) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // An unparseable date comes back unchanged, without the days added.
            return date;
        }
        // Calendar carries over into the next month or year, n may be negative, and an n that is
        // not an integer throws NumberFormatException.
        calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(n));
        return format.format(calendar.getTime());
    }

    //"yyyy-MM-dd HH:mm:ss" 转为 Unix 秒
    public static Long dateToStamp(String s) {
        try {
            // Milliseconds divided by 1000 drop the fraction of a second; an unparseable string
            // gives 0 rather than an exception.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime() / 1000;
        } catch (ParseException e) {
            return 0L;
        }
    }
}
