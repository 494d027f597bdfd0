/*
 * Static helpers that turn epoch times into date and time strings, parse such strings back, and
 * report the default time zone's offset. Several methods shift an instant back by the default
 * zone's raw and daylight-saving offsets, so that formatting in the local zone shows the UTC
 * wall-clock time. Each formatter is created per call, and the parse helpers return 0 when parsing
 * fails.
 */
package hti.thermal.imager.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LWDateUtil {
    /**
     * Patterns for SimpleDateFormat; except in longTime2HHmmss, the zone used is the device
     * default.
     */
    private static final String FORMATER_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMATER_YYYY_MM_DD_HH_MM_SS2 = "yyyyMMdd-HHmmss";
    private static final String FORMATER_YYYY_MM_DD = "yyyy-MM-dd";
    private static final String FORMATER_YYYY_MM_DD2 = "yyyyMMdd";
    private static final String FORMATER_HH_MM_SS = "HH:mm:ss";

    /**
     * Returns the shifted current time narrowed to int by the cast, or 0 if anything throws.
     */
    public static int geIntTime() {
        int nowTime = 0;
        try {
            nowTime = (int) getUtcTimeInMillis(-1).getTime();
        } catch (Exception e) {
        }
        return nowTime;

    }

    /**
     * 转换包长时间到时分秒的格式
     *
     * @param longTime
     * @return HH:mm:ss
     */
    public static String longTime2HHmmss(long longTime) {
        SimpleDateFormat formatter = new SimpleDateFormat(FORMATER_HH_MM_SS);
        // GMT makes a duration in milliseconds format as clock time with no zone shift: 3725000
        // gives "01:02:05"; durations of a day or more wrap.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = formatter.format(longTime);
        return hms;
    }

    public static String getStandardFormatTime(long messageTime) {
        // The argument is in seconds, hence the multiply.
        Date date = new Date(messageTime * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
        return sdf.format(date);
    }

    /**
     * 或当前时区的方法1
     *
     * @return
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset ignores daylight saving, and integer division drops minutes: +5:30
        // (19800000 ms) gives "+5".
        int offset = tz.getRawOffset();
        char sign = '+';
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }
        return String.valueOf(sign) + Integer.toString(offset / 3600000);
    }

    /**
     * 或当前时区的方法1
     *
     * @return
     */
    public static int getCurrentTimeZoneInt() {
        TimeZone tz = TimeZone.getDefault();
        // Includes daylight saving at this moment; division truncates toward zero, so -3:30 gives
        // -3.
        int timeZone = (tz.getOffset(System.currentTimeMillis())) / 60000 / 60;
        return timeZone;
    }

    /**
     * 或当前时区的方法2
     *
     * @return
     */
    public float getCurrentTimeZoneFloat() {
        TimeZone tz = TimeZone.getDefault();
        // The float keeps the fraction: +5:30 gives 5.5.
        float timeZone = (tz.getOffset(System.currentTimeMillis())) / 60000f / 60f;
        return timeZone;
    }

    /**
     * 获取当前默认时区的名称和id
     */
    public static String getCurrentTimeZone2() {
        TimeZone tz = TimeZone.getDefault();
        return "TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID();
    }

    /**
     * 1：发来的消息都是utc时间  2：当把Date作为参数传入SimpleDateFormat的format方法会自动转为本地时区
     *
     * @param timeStamp
     * @return
     */
    public static Date getUtcTimeInMillis(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        // A negative argument keeps the current time.
        if (timeStamp >= 0) {
            cal.setTimeInMillis(timeStamp);
        }
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // In a UTC+8 zone with no DST, an instant showing 12:00 locally is moved to the one
        // showing 04:00, its UTC wall time.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return new Date(cal.getTimeInMillis());
    }

    /**
     * 当前Utc时间
     *
     * @return
     */
    public static String getUtcTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
        return sdf.format(getUtcTimeInMillis(-1));
    }


    //得到消息提示 时间 （日期yyyy-MM-dd）
    public static String getMessageStringDate(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
        // Takes milliseconds and formats the shifted instant, so the date is the UTC date.
        return sdf.format(getUtcTimeInMillis(messageTime));
    }


    //标准日期化  （2013-08-08）
    public static String getStringDate(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
        // DateFormat.format accepts a Long as epoch milliseconds; this is the local date,
        // unshifted.
        return sdf.format(messageTime);
    }

    /**
     * 标准日期化  （2013-08-08）
     *
     * @return
     */
    public static String getCurrentDate() {
        long l = System.currentTimeMillis();
        Date date = new Date(l);
        //创建一个Calendar用于产生一个Date
        Calendar c = Calendar.getInstance();
        //设置Calendar的时间设为当前时间
        c.setTime(date);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
        // The Calendar round trip leaves the instant unchanged, so the result is today's local
        // date.
        return sdf.format(c.getTime());
    }

    /**
     * 标准日期化  （2013-08-08）
     *
     * @return
     */
    public static String getStandardDate(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
        return sdf.format(messageTime);
    }

    /**
     * 获取指定日期间隔为days的指定时间
     *
     * @param date 指定日期
     * @param days 间隔day
     * @return
     */
    public static String beforNumDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Positive days move forward and negative ones back; add carries across month and year
        // ends.
        c.add(Calendar.DAY_OF_YEAR, days);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD);
        return sdf.format(c.getTime());
    }

    /**
     * 获取指定日期间隔为days的指定时间
     *
     * @param date 指定日期
     * @param days 间隔day
     * @return
     */
    public static String beforNumberDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_YEAR, days);
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD2);
        // Same as beforNumDay, in the compact pattern.
        return sdf.format(c.getTime());
    }

    /**
     * //标准日期化  （20130808-152150）
     *
     * @param messageTime
     * @return
     */
    public static String getFormatStringDateFromPath(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS2);
        // Local time with no zone shift, in the compact date-dash-time pattern.
        return sdf.format(messageTime);
    }

    /**
     * //标准提示时间 日期化  （yyyy-MM-dd HH:mm:ss）
     *
     * @param messageTime
     * @return
     */
    public static String getFormatStringDateFromPath_FORMATER_YYYY_MM_DD_HH_MM_SS(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
        return sdf.format(messageTime);
    }

    /**
     * //标准日期化  （yyyy-MM-dd HH:mm:ss）
     *
     * @param messageTime
     * @return
     */
    public static String getFormatStringUTCDate(long messageTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
        // Milliseconds shifted as in getUtcTimeInMillis, then formatted.
        return sdf.format(getUtcTimeInMillis(messageTime));
    }

    /**
     * 解析时间字符串，并加上本地时区偏移和夏令时偏移；解析失败返回0
     *
     * @param date
     * @return
     */
    public static long getUTCTimeMillis(String date) {
        long dateLong = 0;
        // A string that parses exactly to epoch 0 cannot be told apart from a parse failure.
        // The offset is the one in force at that date, daylight saving only when the date has it.
        if (getTimeMillis(date) != 0) {
            // The parse runs up to three times, once for each call.
            dateLong = getTimeMillis(date) + TimeZone.getDefault().getOffset(getTimeMillis(date));
        }
        return dateLong;
    }

    /**
     * 解析时间字符串（yyyy-MM-dd HH:mm:ss），不做时区转换；解析失败返回0
     *
     * @param date
     * @return
     */
    public static long getStandardTimeMillis(String date) {
        long dateLong = 0;
        // Same 0 sentinel as getTimeMillis; the result keeps the default-zone reading of the
        // string.
        if (getTimeMillis(date) != 0) {
            dateLong = getTimeMillis(date);
        }
        return dateLong;
    }

    /**
     * 把时间字符串（yyyy-MM-dd HH:mm:ss）解析为long类型值，解析失败返回0
     *
     * @param date 时间字符串
     * @return
     */
    public static long getTimeMillis(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMATER_YYYY_MM_DD_HH_MM_SS);
        long dateLong = 0;
        try {
            // The string is read in the default zone, and a ParseException leaves the 0.
            dateLong = sdf.parse(date).getTime();
        } catch (ParseException e) {
        }
        return dateLong;
    }

    /**
     * 获得一年的第几天
     *
     * @param dateTime
     * @return
     */
    public static int getDayFoYear(long dateTime) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(dateTime));
        // Counts from 1 in the default zone.
        int dayInYear = ca.get(Calendar.DAY_OF_YEAR);
        return dayInYear;
    }

    //返回以当前天为基准min指以来的分钟数
    public static int getMinutesByStamp(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        if (timeStamp >= 0) {
            cal.setTimeInMillis(timeStamp);
        }
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // The same shift as getUtcTimeInMillis, so the minutes count from UTC midnight: 09:30 in a
        // UTC+8 zone gives 01:30, that is 90.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return (cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
    }

    //标准格式化  （3600000对应 01:00:00）
    public static String getHourStringDate(long time) {
        long second = time / 1000;

        // Hours wrap at 24: 3600000 gives "01:00:00", and 90000000 (25 hours) also gives
        // "01:00:00".
        int hh = (int) (second / 60 / 60 % 24);
        int mm = (int) (second / 60 % 60);
        int ss = (int) (second % 60);
        String strHH = hh < 10 ? "0" + hh : hh + "";
        String strMM = mm < 10 ? "0" + mm : mm + "";
        String strSS = ss < 10 ? "0" + ss : ss + "";
        return strHH + ":" + strMM + ":" + strSS;
    }
}
