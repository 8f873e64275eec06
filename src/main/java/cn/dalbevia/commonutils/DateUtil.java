/*
 * Formats times as text with SimpleDateFormat, building a new formatter on each call, and resolves
 * time zone IDs through getTimeZone, which formatTimestamp uses with a fixed offset.
 */
package cn.dalbevia.commonutils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * 根据指定的数据格式格式化时间戳
     *
     * @param timestamp 时间戳
     * @param pattern   要解析的格式
     * @return 解析后的字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long timestamp, String pattern) {
        // The pattern is applied in the GMT+08:00 zone whatever the device zone is; the English
        // locale keeps month and day names in English.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
        TimeZone timeZone = getTimeZone("GMT+08:00");
        sdf.setTimeZone(timeZone);
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * 通过时区id获取时区
     *
     * @param tz 时区id，例如：GMT+08:00、Europe/Paris、America/Adak 等
     * @return 时区
     */
    public static TimeZone getTimeZone(String tz) {
        // A null or empty ID keeps the device default zone; TimeZone.getTimeZone returns GMT for
        // an ID it does not recognise.
        TimeZone timeZone = TimeZone.getDefault();
        if (!TextUtils.isEmpty(tz)) {
            try {
                timeZone = TimeZone.getTimeZone(tz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return timeZone;
    }

    /**
     * 根据时区格式化当日 yyyy-MM-dd
     *
     * @param timeZone 时区 {@link DateUtil#getTimeZone(String tz)}
     * @return 格式化后的当日日期
     */
    public static String formatToday(TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A null zone leaves the formatter on the device default zone.
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        Date date = new Date();
        return sdf.format(date);
    }

}
