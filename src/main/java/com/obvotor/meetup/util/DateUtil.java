package com.obvotor.meetup.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing for the screens. Parsing returns null for a value that doesn't
 * match the pattern.
 */
public class DateUtil {

    public static String formateDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Month, day and time, e.g. "05-20 18:30". */
    public static String formateDate(Date date) {
        return formateDate(date, "MM-dd HH:mm");
    }

    /** e.g. "2016-05-20". */
    public static String formateDateYMD(Date date) {
        return formateDate(date, "yyyy-MM-dd");
    }

    /** e.g. "2016-05-20 18:30". */
    public static String formateDateYMDHM(Date date) {
        return formateDate(date, "yyyy-MM-dd HH:mm");
    }

    public static Date getDateFromStr(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Parses "yyyy-MM-dd HH:mm"; trailing seconds are ignored. */
    public static Date getDateFromYMDHM(String value) {
        return getDateFromStr(value, "yyyy-MM-dd HH:mm");
    }

    /** How long ago date was: "刚刚", "5分钟前", "3小时前", "2天前", or the day for older dates. */
    public static String getDistanceTimes(Date date) {
        long diff = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            return diff / (60 * 60) + "小时前";
        } else if (diff < 30L * 24 * 60 * 60) {
            return diff / (24 * 60 * 60) + "天前";
        }
        return formateDateYMD(date);
    }
}
