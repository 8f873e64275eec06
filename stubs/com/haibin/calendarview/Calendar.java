// Stand-in for the day model of the com.haibin calendar view library (not served for this app):
// one day of the calendar, with its lunar text and how it relates to today and the shown month.
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;
import android.os.Build;

public class Calendar {

    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿"};
    private static final String[] LUNAR_DAY_UNITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    private final int year;
    private final int month;
    private final int day;
    private final boolean currentDay;
    private final boolean currentMonth;
    private String lunar;

    Calendar(int year, int month, int day, boolean currentDay, boolean currentMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.currentDay = currentDay;
        this.currentMonth = currentMonth;
    }

    public int getYear() {
        return year;
    }

    /** 1 to 12. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** The day in the Chinese lunar calendar, e.g. 三月初八; empty where the platform has no ICU calendar. */
    public String getLunar() {
        if (lunar == null) {
            lunar = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                java.util.Calendar solar = java.util.Calendar.getInstance();
                solar.clear();
                solar.set(year, month - 1, day, 12, 0);
                ChineseCalendar chinese = new ChineseCalendar();
                chinese.setTimeInMillis(solar.getTimeInMillis());
                int lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
                String dayText = lunarDay == 10 ? "初十" : lunarDay == 20 ? "二十" : lunarDay == 30 ? "三十"
                        : LUNAR_DAY_TENS[lunarDay / 10] + LUNAR_DAY_UNITS[lunarDay % 10];
                lunar = (chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
                        + LUNAR_MONTHS[chinese.get(ChineseCalendar.MONTH)] + dayText;
            }
        }
        return lunar;
    }

    /** Whether this is today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    /** Whether this day belongs to the month the calendar shows (not a neighbouring month's filler). */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /** yyyymmdd, for comparing days. */
    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Calendar && ((Calendar) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }
}
