/*
 * Static helpers that parse and reformat date strings with SimpleDateFormat, compute an age, map a
 * time of day to a KPIConstants segment code, and build lists of recent days. On a parse failure,
 * format and formatDateTime return an empty string; getDate, toMMddDate and getTime return their
 * input unchanged; and getSegment falls back to ZACH. Each call builds its own formatters, so no
 * formatter instance is shared between calls.
 */
package com.company.ydxty.util;

import com.company.ydxty.db.KPIConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Keeps only the date part of a yyyy-MM-dd HH:mm:ss string.
     */
    public static String format(String date) {
        String result = "";
        Date d;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            result = new SimpleDateFormat("yyyy-MM-dd").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses and re-formats with the same pattern. Because parsing is lenient by default,
     * out-of-range fields roll over and come back normalized.
     */
    public static String formatDateTime(String date) {
        String result = "";
        Date d;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);

    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

    }

    /**
     * monthOfYear is zero-based as in Calendar, so January is 0.
     */
    public static int getAge(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        Calendar bcal = Calendar.getInstance();
        // The time of day stays at the current time; only the date fields are read below.
        bcal.set(year, monthOfYear, dayOfMonth);
        Date birthDay = bcal.getTime();
        if (cal.before(birthDay)) { // 生日大于当前日期
        }
        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH);// 当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        // For example, a birth year 30 years back gives 30. If the birth month equals the current
        // month and the birth day is later than today, the check below lowers it to 29.
        int age = yearNow - yearBirth; // 计算整岁数

        // One is subtracted only while this year's birthday is still ahead. A later current month,
        // or the same month on or after the birth day, keeps the full difference.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                // monthNow==monthBirth
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;// 当前日期在生日之前，年龄减一
                }
            } else {
                // monthNow<monthBirth
                age--;// 当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss input and returns one of the KPIConstants codes.
     */
    public static String getSegment(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date ss = format.parse(time);

            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
            // Formatting to HH:mm and parsing back drops the date and the seconds, so the value
            // lands on the same base day as the limits and can be compared with them.
            Date timeOfDay = format2.parse(format2.format(ss));

            Date limit1 = format2.parse("08:30");
            Date limit2 = format2.parse("11:30");
            Date limit3 = format2.parse("12:30");
            Date limit4 = format2.parse("14:30");
            Date limit5 = format2.parse("18:30");
            Date limit6 = format2.parse("20:30");
            Date limit7 = format2.parse("23:59");
            // Each bucket runs up to, but not including, its limit, except the last, which takes
            // 23:59 too. For example, 12:00 gives "2" and 08:30 gives "1".
            if (timeOfDay.before(limit1))
                return KPIConstants.ZACQ;
            else if (timeOfDay.before(limit2))
                return KPIConstants.ZACH;
            else if (timeOfDay.before(limit3))
                return KPIConstants.WUCQ;
            else if (timeOfDay.before(limit4))
                return KPIConstants.WUCH;
            else if (timeOfDay.before(limit5))
                return KPIConstants.WACQ;
            else if (timeOfDay.before(limit6))
                return KPIConstants.WACH;
            else if (!timeOfDay.after(limit7))
                return KPIConstants.SHUQ;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only on a parse failure, because minute-precision times never pass 23:59.
        return KPIConstants.ZACH;
    }

    /**
     * Returns seven days ending today, oldest first. The calendar steps back 7 days and then
     * forward one day before each entry, so index 0 is six days ago and index 6 is today.
     */
    public static String[] getSeven() {
        // 当前日期
        Date date = new Date();
        // 创建日历对象
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        calendar.add(Calendar.DATE, -7);// 过去7天
        String[] strs = new String[7];
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DATE, 1);
            Date d = calendar.getTime();
            strs[i] = format.format(d);
        }
        return strs;
    }

    /**
     * Returns 30 days, newest first: index 0 is today and index 29 is 29 days ago.
     */
    public static String[] getThirty() {
        // 当前日期
        Date date = new Date();
        // 创建日历对象
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String[] strs = new String[30];
        strs[0] = format.format(date);
        for (int i = 1; i < 30; i++) {
            calendar.add(Calendar.DATE, -1);
            Date d = calendar.getTime();
            strs[i] = format.format(d);
        }
        return strs;
    }

    /**
     * Gives the day 30 days before today, one day earlier than the oldest entry of getThirty.
     */
    public static String getFirstOfThirty() {
        // 当前日期
        Date date = new Date();
        // 创建日历对象
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        calendar.add(Calendar.DATE, -30);// 过去30天
        Date d = calendar.getTime();
        return format.format(d);
    }

    /**
     * Reduces a full timestamp to yyyy-MM-dd. Input that does not parse is returned as is.
     */
    public static String getDate(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date ss = format.parse(time);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            time = format2.format(ss);
        } catch (ParseException e) {
        }

        return time;
    }

    /**
     * Turns yyyy-MM-dd into MM-dd; LineChart uses it for its x labels. Input that does not parse
     * is returned as is.
     */
    public static String toMMddDate(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date ss = format.parse(time);
            SimpleDateFormat format2 = new SimpleDateFormat("MM-dd");
            time = format2.format(ss);
        } catch (ParseException e) {
        }

        return time;
    }

    /**
     * Extracts HH:mm from a full timestamp. Input that does not parse is returned as is.
     */
    public static String getTime(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date ss = format.parse(time);
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
            time = format2.format(ss);
        } catch (ParseException e) {
        }

        return time;
    }
}
