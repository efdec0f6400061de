package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A day of the Solar Hijri (Persian) calendar, part of the date picker stand-in. The conversion
 * counts days in the calendar's 33-year cycles, which holds for the years this app meets.
 */
public class PersianCalendar {
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int year;
    private final int month;
    private final int day;

    /**
     * Today.
     */
    public PersianCalendar() {
        GregorianCalendar today = new GregorianCalendar();
        int gy = today.get(Calendar.YEAR);
        int gm = today.get(Calendar.MONTH) + 1;
        int gd = today.get(Calendar.DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        int y = -1595 + 33 * (days / 12053);
        days %= 12053;
        y += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            y += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = y;
        month = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
    }

    public PersianCalendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    /**
     * 31 days in the first six months, 30 in the next five, and 29 in Esfand, or 30 in a leap
     * year.
     */
    public static int daysInMonth(int year, int month) {
        if (month <= 6) {
            return 31;
        }
        if (month <= 11) {
            return 30;
        }
        return dayNumber(year + 1, 1, 1) - dayNumber(year, 12, 1);
    }

    private static int dayNumber(int year, int month, int day) {
        int y = year + 1595;
        return 365 * y + (y / 33) * 8 + ((y % 33) + 3) / 4 + day
                + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);
    }
}
