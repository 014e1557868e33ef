/*
 * Static date helpers on java.util.Date. They format dates with fixed SimpleDateFormat patterns,
 * do calendar arithmetic, check for the same day and compute an age, and build a midnight date
 * from its parts. Each method creates its own formatter or Calendar, so calls share no state, and
 * the calendars use the default time zone.
 */
package io.newfaces.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    /**
     * Returns start minus end, so the result is positive when start is later: start 10:00:05 and
     * end 10:00:00 give 5000.
     */
    public static long millisBetween(Date start, Date end) {
        return start.getTime() - end.getTime();
    }

    /**
     * 24-hour mode gives e.g. "14:05"; otherwise the 12-hour pattern appends the locale's AM/PM
     * marker, giving "02:05 PM" in an English locale.
     */
    public static String formatTime(Date date, boolean mode24h, Locale locale) {
        SimpleDateFormat format = null;
        if(mode24h) {
            format = new SimpleDateFormat("HH:mm", locale);
        }
        else {
            format = new SimpleDateFormat("hh:mm aaa", locale);
        }

        return format.format(date);
    }

    public static String formatDayMonth(Date date, Locale locale) {
        // Two-digit day, a dot, then the full month name, e.g. "05. March" in English.
        SimpleDateFormat format = new SimpleDateFormat("dd. MMMM", locale);

        return format.format(date);
    }

    public static String formatWeekdayShort(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("EEE", locale);

        return format.format(date);
    }

    public static String formatWeekday(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", locale);

        return format.format(date);
    }

    public static String formatDayMonthYear(Date date, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat("dd. MMMM yyyy", locale);

        return format.format(date);
    }

    /**
     * Calendar.add carries into larger fields, so 23:50 plus 20 minutes gives 00:10 on the next
     * day; negative amounts go backwards.
     */
    public static Date addMinutes(Date date, int minutes) {
        Calendar calend = new GregorianCalendar();
        calend.setTime(date);
        calend.add(Calendar.MINUTE,minutes);

        return calend.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calend = new GregorianCalendar();
        calend.setTime(date);
        calend.add(Calendar.DAY_OF_MONTH,days);

        return calend.getTime();
    }

    public static Date addYears(Date date, int years) {
        Calendar calend = new GregorianCalendar();
        calend.setTime(date);
        // Adding one year to 29 February gives 28 February when the target year has no leap day.
        calend.add(Calendar.YEAR, years);

        return calend.getTime();
    }

    public static Date addMillis(Date date, int millis) {
        Calendar calend = new GregorianCalendar();
        calend.setTime(date);
        calend.add(Calendar.MILLISECOND,millis);

        return calend.getTime();
    }

    /**
     * Compares the day of month, month and year of both dates in the default time zone and ignores
     * the time of day, so 00:01 and 23:59 of the same date match.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(d1);
        int d1_day = calDate.get(Calendar.DATE);
        int d1_month = calDate.get(Calendar.MONTH);
        int d1_year = calDate.get(Calendar.YEAR);

        Calendar calDateCurrent = Calendar.getInstance();
        calDateCurrent.setTime(d2);
        int d2_day = calDateCurrent.get(Calendar.DATE);
        int d2_month = calDateCurrent.get(Calendar.MONTH);
        int d2_year = calDateCurrent.get(Calendar.YEAR);

        if (d1_day == d2_day && d1_month == d2_month && d1_year == d2_year) {
            return true;
        }

        return false;
    }

    /**
     * Counts whole years since the birthday and subtracts one while this year's birthday is still
     * ahead: for someone born 20 June 1990, on 10 June 2020 the year difference 30 drops to 29. A
     * null birthday gives 0.
     */
    public static int getAge(Date birthday) {
        int age = 0;

        if(birthday != null) {
            Calendar calDateB = Calendar.getInstance();
            calDateB.setTime(birthday);

            Calendar calDateNow = Calendar.getInstance();

            age = calDateNow.get(Calendar.YEAR) - calDateB.get(Calendar.YEAR);

            if (calDateNow.get(Calendar.MONTH) < calDateB.get(Calendar.MONTH)) {
                age--;
            }
            else if (calDateNow.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH) && calDateNow.get(Calendar.DAY_OF_MONTH) < calDateB.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        }

        return age;
    }

    /**
     * The Date constructor and setters take the year minus 1900 and a zero-based month, so
     * createDate(1, 0, 100) is 1 January 2000.
     */
    public static Date createDate(int day, int month, int year) {
        Date date = new Date(year, month, day);
        date.setYear(year);
        date.setMonth(month);
        date.setDate(day);

        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);

        return date;
    }
}
