/*
 * Turns epoch-millisecond times and Date objects into English display strings such as clock times,
 * dated labels, "ago" phrases and durations. Most relative formatters first find the start of
 * today in the default zone, then place the input in a bucket such as today, yesterday, last week
 * or older. The "ago" formatters instead bucket the raw difference from the current time. Strings
 * are assembled by hand from padTwoDigits, hour12 and the month and weekday tables at the bottom,
 * with some parts handed to Methods or SimpleDateFormat. Every method is static, and the only
 * class-level work is reading two resource strings from the application context when the class is
 * first loaded.
 */
package com.meltavex.estate.utils;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every formatter but formatRfc822Date reads the device's default time zone, and the English
 * month and weekday names are hard-coded.
 */
public class DateFormat {
    /**
     * Both strings are fetched through the application context during class initialization, so
     * calling any method here, even one that never reads them, needs that context to be available
     * first.
     */
    private static final String dateFallbackText = EstateApplication.getContext().getString(R.string.DateFormat_java_3);
    private static final String timeFallbackText = EstateApplication.getContext().getString(R.string.DateFormat_java_4);
    /**
     * Indexed from 0 for Sunday, unlike getWeekdayAbbreviation, which takes Calendar's 1-based
     * DAY_OF_WEEK.
     */
    public static final String[] weekNames = {"SUN", "MON", "TUE", "WED", "THR", "FRI", "SAT"};
    private static String cachedDateText = null;
    private static String cachedTimeText = null;

    /**
     * Compares the raw span end minus start with the hour count in milliseconds. For example,
     * hours 2 gives 7,200,000, so a span of exactly two hours still returns true. If end precedes
     * start, the difference is negative and the result is also true.
     */
    public static boolean isWithinHours(long start, long end, int hours) {
        return end - start <= TimeUnit.HOURS.toMillis(hours);
    }

    /**
     * Builds a local stamp in year, month, day, hour, minute, second order with no separators, for
     * example the year followed by 0305090407 for 09:04:07 on day 5 of month index 2. The month
     * goes through getMonthAbbreviation and back through parseMonthIndex, which returns the same
     * 0-based index, and then has one added.
     */
    public static String getCurrentTimestamp() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(cal.get(Calendar.YEAR)).append(padTwoDigits(parseMonthIndex(getMonthAbbreviation(cal.get(Calendar.MONTH))) + 1)).append(padTwoDigits(cal.get(Calendar.DAY_OF_MONTH))).append(padTwoDigits(cal.get(Calendar.HOUR_OF_DAY))).append(padTwoDigits(cal.get(Calendar.MINUTE))).append(padTwoDigits(cal.get(Calendar.SECOND)));
        return stringBuffer.toString();
    }

    /**
     * Matches an English three-letter abbreviation case-sensitively and returns Calendar's 0-based
     * month. Anything unmatched, including null, lowercase forms or full names, falls through to
     * 0, which cannot be told apart from "Jan".
     */
    public static int parseMonthIndex(String abbr) {
        int month = 0;
        if (!"Jan".equals(abbr)) {
            if ("Feb".equals(abbr)) {
                month = 1;
            } else if ("Mar".equals(abbr)) {
                month = 2;
            } else if ("Apr".equals(abbr)) {
                month = 3;
            } else if ("May".equals(abbr)) {
                month = 4;
            } else if ("Jun".equals(abbr)) {
                month = 5;
            } else if ("Jul".equals(abbr)) {
                month = 6;
            } else if ("Aug".equals(abbr)) {
                month = 7;
            } else if ("Sep".equals(abbr)) {
                month = 8;
            } else if ("Oct".equals(abbr)) {
                month = 9;
            } else if ("Nov".equals(abbr)) {
                month = 10;
            } else if ("Dec".equals(abbr)) {
                month = 11;
            }
        }
        return month;
    }

    /**
     * Buckets are measured back from today's local midnight, and any future instant falls into the
     * "Today" branch.
     */
    public static String formatTime(long millis) {
        StringBuffer stringBuffer = new StringBuffer();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        // Moves the calendar from now to the start of today; the input is then tested against this
        // value and against one day (86,400,000 ms) and seven days (604,800,000 ms) before it.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis();
        // The same calendar is reused for the input, so the boundary has to be read out before
        // this call overwrites it.
        calendar.setTimeInMillis(millis);
        if (millis > start) {
            // Gives a label, two separating spaces and a 12-hour clock, for example "Today  09:04
            // PM" for 21:04; the Yesterday branch has the same shape.
            stringBuffer.append("Today ");
            stringBuffer.append(" ");
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        } else if (millis > start - 86400000) {
            stringBuffer.append("Yesterday ");
            stringBuffer.append(" ");
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        } else if (millis > start - 604800000) {
            // Covers up to seven days before today's start, so the earliest day in range has the
            // same weekday as today. Output looks like "Tue 03:07 PM".
            stringBuffer.append(getWeekdayAbbreviation(calendar.get(Calendar.DAY_OF_WEEK)));
            stringBuffer.append(" ");
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        } else {
            // Older times use year/Mon/dd, for example month index 2 and day 5 give the year, then
            // "/Mar/05 09:04 AM". padTwoDigits leaves a four-digit year unchanged.
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.YEAR)) + "/");
            stringBuffer.append(getMonthAbbreviation(calendar.get(Calendar.MONTH)) + "/");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
            stringBuffer.append(" ");
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Unlike formatTime, this compares whole seconds. The input and the boundaries, today's start
     * and one day after and before it, are divided by 1000 before testing.
     */
    public static String formatDeadline(long millis, boolean isChat) {
        StringBuffer stringBuffer = new StringBuffer();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis() / 1000;
        long start_endOfDay = (calendar.getTimeInMillis() + 86400000) / 1000;
        long start_start = (calendar.getTimeInMillis() - 86400000) / 1000;
        long time = millis / 1000;
        calendar.setTimeInMillis(millis);
        if (time >= start && time < start_endOfDay) {
            // isChat swaps the clock time for a bare label in the today and yesterday cases; the
            // dated branch ignores it.
            if (isChat) {
                stringBuffer.append("Today");
            } else {
                // Converts HOUR_OF_DAY by hand to the same value hour12 gives: 0 becomes 12 and 13
                // to 23 drop by 12, so 13:05 gives "01:05 PM".
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                if (hour == 0) {
                    hour = 12;
                }
                if (hour > 12) {
                    hour -= 12;
                }
                stringBuffer.append(padTwoDigits(hour));
                stringBuffer.append(":");
                stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
                stringBuffer.append(" ");
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    stringBuffer.append("AM");
                } else {
                    stringBuffer.append("PM");
                }
            }
        } else if (time < start_start || time >= start) {
            // Reached for times before yesterday's start, or at or after tomorrow's start, because
            // the today window was tested first. Output is month, day and year joined by commas
            // with a trailing space and no time, for example "Mar,05," then the year and a space.
            stringBuffer.append(getMonthAbbreviation(calendar.get(Calendar.MONTH)) + ",");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + ",");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.YEAR)));
            stringBuffer.append(" ");
        } else if (isChat) {
            // What remains here is yesterday, the day before today's start.
            stringBuffer.append("Yesterday");
        } else {
            stringBuffer.append("Yesterday ");
            stringBuffer.append(" ");
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour == 0) {
                hour = 12;
            }
            if (hour > 12) {
                hour -= 12;
            }
            stringBuffer.append(padTwoDigits(hour));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Left-pads only values below 10, so 5 gives "05"; values of 10 and up, such as a four-digit
     * year, pass through unchanged.
     */
    private static String padTwoDigits(int i) {
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * HOUR runs 0 to 11; a 12-hour clock shows 12 where it is 0, as at noon and midnight.
     */
    private static int hour12(Calendar calendar) {
        return calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
    }

    /**
     * Uses a GMT+08:00 calendar to match the literal offset +0800 it appends. The day and hour
     * are not padded, while minutes and seconds are.
     */
    public static String formatRfc822Date(Date date) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        c.setTime(date);
        StringBuffer stringBuffer = new StringBuffer();
        // Output looks like "Sun, 5 Mar", then the year, then " 9:04:07 +0800". Weekday and month
        // names come from the English tables, not the device locale.
        stringBuffer.append(getWeekdayAbbreviation(c.get(Calendar.DAY_OF_WEEK))).append(", ").append(c.get(Calendar.DAY_OF_MONTH)).append(" ").append(getMonthAbbreviation(c.get(Calendar.MONTH))).append(" ").append(c.get(Calendar.YEAR)).append(" ").append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(padTwoDigits(c.get(Calendar.MINUTE))).append(":").append(padTwoDigits(c.get(Calendar.SECOND))).append(" ").append("+0800");
        return stringBuffer.toString();
    }

    /**
     * The argument goes straight into Date, which reads epoch milliseconds. Zero and negative
     * values give an empty string, and since no locale is passed, the formatter uses the default
     * one.
     */
    public static String formatDateMmDdYyyy(long timeSecond) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        if (timeSecond > 0) {
            return format.format(new Date(timeSecond));
        }
        return "";
    }

    public static String formatTodayOrDate(long millis) {
        // Zero is treated as no time and gives an empty string; negative values are still
        // formatted.
        if (millis == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.setTimeInMillis(millis);
        // Times after today's start give only the clock, for example "09:04 PM". Earlier ones put
        // day and month first with no space after the comma, for example "05 Mar,09:04 PM".
        if (millis > start) {
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        } else {
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)));
            stringBuffer.append(" ");
            stringBuffer.append(getMonthAbbreviation(calendar.get(Calendar.MONTH)) + ",");
            stringBuffer.append(padTwoDigits(hour12(calendar)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
            stringBuffer.append(" ");
            if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                stringBuffer.append("AM");
            } else {
                stringBuffer.append("PM");
            }
        }
        return stringBuffer.toString();
    }

    public static String formatWithPattern(String patternTemp, long time) {
        // format receives a Long, which SimpleDateFormat reads as epoch milliseconds; a malformed
        // pattern makes the constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(patternTemp, Locale.getDefault());
        return dateFormat.format(Long.valueOf(time));
    }

    /**
     * Buckets the raw difference from now, not calendar days. A month is fixed at 31 days
     * (2,678,400,000 ms) and a year at twelve such months, 372 days (32,140,800,000 ms).
     */
    public static String formatTimeAgo(long time) {
        StringBuffer stringBuffer = new StringBuffer();
        // Negative input gives an empty string, while a future time, where differ is negative,
        // reads "Just Now".
        if (time < 0) {
            return "";
        }
        long differ = System.currentTimeMillis() - time;
        if (differ < 0) {
            stringBuffer.append("Just Now");
        } else if (differ < 60000) {
            stringBuffer.append("Just Now");
        } else if (differ < 3600000) {
            // Integer division truncates, so 150,000 ms gives "2 minutes ago" and 90,000 ms gives
            // 1, which takes the singular form. Each unit reaches its branch with a quotient of at
            // least one, so "0 minute ago" cannot occur.
            long differenceMinute = differ / 60000;
            if (differenceMinute > 1) {
                stringBuffer.append(differenceMinute + " minutes ago");
            } else {
                stringBuffer.append(differenceMinute + " minute ago");
            }
        } else if (differ < 86400000) {
            long differenceHour = differ / 3600000;
            if (differenceHour > 1) {
                stringBuffer.append(differenceHour + " hours ago");
            } else {
                stringBuffer.append(differenceHour + " hour ago");
            }
        } else if (differ < 2678400000L) {
            long differenceDay = differ / 86400000;
            if (differenceDay > 1) {
                stringBuffer.append(differenceDay + " days ago");
            } else {
                stringBuffer.append(differenceDay + " day ago");
            }
        } else if (differ < 32140800000L) {
            // Days stop at 30, because 31 days already reaches this branch. For example, 40 days
            // is 3,456,000,000 ms, which divides by 2,678,400,000 to give "1 month ago".
            long differenceMonth = differ / 2678400000L;
            if (differenceMonth > 1) {
                stringBuffer.append(differenceMonth + " months ago");
            } else {
                stringBuffer.append(differenceMonth + " month ago");
            }
        } else {
            // For example, 400 days is 34,560,000,000 ms, which divides to 1 and reads "1 year
            // ago".
            long differenceYear = differ / 32140800000L;
            if (differenceYear > 1) {
                stringBuffer.append(differenceYear + " years ago");
            } else {
                stringBuffer.append(differenceYear + " year ago");
            }
        }
        return stringBuffer.toString();
    }

    public static String formatDateWithPattern(Date date, String pattern) {
        // A null or empty pattern falls back to a year-first 24-hour form, and the default locale
        // applies.
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyy/MM/dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Reads the argument as milliseconds and prints the month abbreviation, the unpadded day, a
     * comma and the year, for example "Mar 5, " followed by the year.
     */
    public static String formatMonthDayYear(long timeSecond) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeSecond));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getMonthAbbreviation(c.get(Calendar.MONTH))).append(" ").append(c.get(Calendar.DAY_OF_MONTH)).append(", ").append(c.get(Calendar.YEAR));
        return stringBuffer.toString();
    }

    /**
     * Uses the 24-hour HOUR_OF_DAY and only three buckets. Today gives "Today /21:04", and
     * anything before yesterday shows month and day numbers, for example "03month05day/21:04" for
     * month index 2, day 5.
     */
    public static String formatShortRelativeTime(long millis) {
        StringBuffer stringBuffer = new StringBuffer();
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.setTimeInMillis(millis);
        if (millis > start) {
            stringBuffer.append("Today ");
            stringBuffer.append("/");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
        } else if (millis > start - 86400000) {
            stringBuffer.append("Yesterday ");
            stringBuffer.append("/");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
        } else {
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MONTH) + 1) + "month");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH)) + "day");
            stringBuffer.append("/");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)));
            stringBuffer.append(":");
            stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
        }
        return stringBuffer.toString();
    }

    /**
     * Builds "Mon d" and appends ", yyyy" when needYear is set or when Methods.isSameYear returns
     * false for the input and now. It then optionally appends the result of Methods.formatTime12h.
     */
    public static String formatMonthDayOptional(long timeSecond, boolean withTime, boolean needYear) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeSecond));
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(getMonthAbbreviation(c.get(Calendar.MONTH)));
        strbuf.append(" ");
        strbuf.append(c.get(Calendar.DAY_OF_MONTH));
        if (!Methods.isSameYear(timeSecond, System.currentTimeMillis()) || needYear) {
            strbuf.append(", ");
            strbuf.append(c.get(Calendar.YEAR));
        }
        if (withTime) {
            // Neither the abbreviation nor the day contains a comma, so one is present only if the
            // year was appended. Adding one here separates the time the same way in both cases, as
            // in "Mar 5, " followed by the time.
            if (strbuf.toString().indexOf(",") == -1) {
                strbuf.append(",");
            }
            strbuf.append(" ");
            strbuf.append(Methods.formatTime12h(c));
        }
        return strbuf.toString();
    }

    /**
     * Shares its date part with formatMonthDayYearTime; the two differ only in the " at " before
     * the time from Methods.formatTimeWithSeconds.
     */
    public static String formatFullDateTime(long timeSecond) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeSecond));
        StringBuffer sb = new StringBuffer();
        sb.append(getMonthAbbreviation(c.get(Calendar.MONTH))).append(" ").append(c.get(Calendar.DAY_OF_MONTH)).append(", ").append(c.get(Calendar.YEAR)).append(" at ").append(Methods.formatTimeWithSeconds(c));
        return sb.toString();
    }

    public static String formatMonthDayYearTime(long timeSecond) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(timeSecond));
        StringBuffer sb = new StringBuffer();
        sb.append(getMonthAbbreviation(c.get(Calendar.MONTH))).append(" ").append(c.get(Calendar.DAY_OF_MONTH)).append(", ").append(c.get(Calendar.YEAR)).append(" ").append(Methods.formatTimeWithSeconds(c));
        return sb.toString();
    }

    public static String formatTimeOfDay(long millis) {
        // Zero gives an empty string. Output is 12-hour with seconds, for example 21:04:07 gives
        // "09:04:07 PM".
        if (millis == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.YEAR, 0);
        calendar.set(Calendar.MONTH, 0);
        stringBuffer.append(padTwoDigits(hour12(calendar)));
        stringBuffer.append(":");
        stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
        stringBuffer.append(":");
        stringBuffer.append(padTwoDigits(calendar.get(Calendar.SECOND)));
        stringBuffer.append(" ");
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            stringBuffer.append("AM");
        } else {
            stringBuffer.append("PM");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns 0 to 23 in the default time zone, so 21:04 gives 21.
     */
    public static int getHourOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Uses the same pattern as formatDateMmDdYyyy but has no guard, so zero or negative input is
     * formatted too; the Long is read as epoch milliseconds.
     */
    public static String formatDateMmDdYyyyLocale(long timeSecond) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        return format.format(Long.valueOf(timeSecond));
    }

    /**
     * Returns 0 to 59 in the default time zone.
     */
    public static int getMinuteOfHour(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MINUTE);
    }

    /**
     * Prints minutes and seconds only and never rolls minutes into hours, so 125,000 ms gives
     * "2:05" and 3,725,000 ms gives "62:05". Leftover milliseconds are dropped, so 999 ms gives
     * "0:00".
     */
    public static String formatDuration(long millis, int paddedZeros) {
        StringBuffer hms = new StringBuffer();
        // Returns early, so paddedZeros is not applied to this result.
        if (millis <= 0) {
            return "0:00";
        }
        long minutes = millis / 60000;
        long seconds = (millis % 60000) / 1000;
        if (minutes > 0) {
            hms.append(String.valueOf(minutes));
        } else {
            hms.append("0");
        }
        if (seconds > 0) {
            String secSt = seconds >= 10 ? String.valueOf(seconds) : "0" + seconds;
            hms.append(":").append(secSt);
        } else {
            hms.append(":00");
        }
        // Pads on the left until the whole string, colon included, reaches paddedZeros characters,
        // so "2:05" with 5 becomes "02:05". A count that is zero or less, or not above the current
        // length, adds nothing.
        if (paddedZeros > 0) {
            while (hms.length() < paddedZeros) {
                hms.insert(0, "0");
            }
        }
        return hms.toString();
    }

    public static String formatOrdinalDate(long millis) {
        if (millis == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(millis);
        stringBuffer.append(getMonthAbbreviation(calendar.get(Calendar.MONTH)) + " ");
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Days 11, 12 and 13 are not listed and so take "th" like the rest. The day is
        // zero-padded, giving for example "Mar 01st @ 09:04 AM" or "Mar 12th @ 09:04 AM".
        if (day == 1 || day == 21 || day == 31) {
            stringBuffer.append(padTwoDigits(day));
            stringBuffer.append("st @ ");
        } else if (day == 2 || day == 22) {
            stringBuffer.append(padTwoDigits(day));
            stringBuffer.append("nd @ ");
        } else if (day == 3 || day == 23) {
            stringBuffer.append(padTwoDigits(day));
            stringBuffer.append("rd @ ");
        } else {
            stringBuffer.append(padTwoDigits(day));
            stringBuffer.append("th @ ");
        }
        stringBuffer.append(padTwoDigits(hour12(calendar)));
        stringBuffer.append(":");
        stringBuffer.append(padTwoDigits(calendar.get(Calendar.MINUTE)));
        stringBuffer.append(" ");
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            stringBuffer.append("AM");
        } else {
            stringBuffer.append("PM");
        }
        return stringBuffer.toString();
    }

    /**
     * Compares year, month and day from Methods.getYearMonthDay for now and for the input.
     * Same-day times become relative text built from resource strings. Other days in the current
     * year give "Mon d " with a trailing space, and other years add ", yyyy".
     */
    public static String formatChatDate(long timeMilli) {
        if (0 == timeMilli) {
            return "";
        }
        long nowMilliSecond = System.currentTimeMillis();
        int[] now = Methods.getYearMonthDay(nowMilliSecond);
        int[] timestamp = Methods.getYearMonthDay(timeMilli);
        if (now[0] == timestamp[0] && now[1] == timestamp[1] && now[2] == timestamp[2]) {
            // A future time on the same day makes second negative, so it takes the first branch
            // along with anything under a minute.
            long second = (nowMilliSecond - timeMilli) / 1000;
            if (second < 60) {
                return EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_1);
            }
            if (second < 3600) {
                // Reaching here means at least 60 seconds, so minute is at least 1 and the fixed
                // "1 " matches the singular case. The hour branch works the same way; for example,
                // 7,500 seconds is 125 minutes, which is 2 hours.
                long minute = second / 60;
                if (minute > 1) {
                    return minute + " " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_42);
                }
                return "1 " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_37);
            }
            int minutes = ((int) second) / 60;
            int hours = minutes / 60;
            if (hours > 1) {
                return hours + " " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_43);
            }
            return "1 " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_38);
        } else if (now[0] == timestamp[0]) {
            StringBuffer date = new StringBuffer();
            // Index 1 has one subtracted before the table lookup, so it is treated as a 1-based
            // month.
            date.append(getMonthAbbreviation(timestamp[1] - 1)).append(" ").append(timestamp[2]).append(" ");
            return date.toString();
        } else {
            StringBuffer date = new StringBuffer();
            date.append(getMonthAbbreviation(timestamp[1] - 1)).append(" ").append(timestamp[2]).append(", ").append(timestamp[0]);
            return date.toString();
        }
    }

    /**
     * Same same-day logic as formatChatDate, but every other day, even one in the current year,
     * gets the full "Mon d, yyyy" form.
     */
    public static String formatRelativeDate(long timeMilli) {
        if (0 == timeMilli) {
            return "";
        }
        long nowMilliSecond = System.currentTimeMillis();
        int[] now = Methods.getYearMonthDay(nowMilliSecond);
        int[] timestamp = Methods.getYearMonthDay(timeMilli);
        if (now[0] == timestamp[0] && now[1] == timestamp[1] && now[2] == timestamp[2]) {
            long second = (nowMilliSecond - timeMilli) / 1000;
            if (second < 60) {
                return EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_1);
            }
            if (second < 3600) {
                long minute = second / 60;
                if (minute > 1) {
                    return minute + " " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_42);
                }
                return "1 " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_37);
            }
            int minutes = ((int) second) / 60;
            int hours = minutes / 60;
            if (hours > 1) {
                return hours + " " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_43);
            }
            return "1 " + EstateApplication.getContext().getResources().getString(R.string.DateFormat_java_38);
        }
        StringBuffer date = new StringBuffer();
        date.append(getMonthAbbreviation(timestamp[1] - 1)).append(" ").append(timestamp[2]).append(", ").append(timestamp[0]);
        return date.toString();
    }

    public static String formatMonthYear(Date date) {
        // Locale.ENGLISH fixes the month name whatever the device language, giving for example
        // "Mar - " followed by the year.
        SimpleDateFormat sdfMonthYear = new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH);
        return sdfMonthYear.format(date);
    }

    /**
     * Zero gives an empty string. Otherwise the result is "Mon d, yyyy" built from the parts
     * Methods.getYearMonthDay returns, with index 1 treated as a 1-based month.
     */
    public static String formatMonthDayYearNoTime(long timeMilli) {
        if (0 == timeMilli) {
            return "";
        }
        int[] timestamp = Methods.getYearMonthDay(timeMilli);
        StringBuffer date = new StringBuffer();
        date.append(getMonthAbbreviation(timestamp[1] - 1)).append(" ").append(timestamp[2]).append(", ").append(timestamp[0]);
        return date.toString();
    }

    /**
     * Matches formatTimeAgo up to one day, then counts days up to 372 days, so it can reach "371
     * days ago" with no month bucket. Future times and anything older are shown as "Mon d, yyyy"
     * instead.
     */
    public static String formatTimeAgoOrDate(long time) {
        if (time < 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        long differ = System.currentTimeMillis() - time;
        if (differ < 0) {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(time);
            int fdYear = mCalendar.get(Calendar.YEAR);
            int fdMonth = mCalendar.get(Calendar.MONTH);
            int fdDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            stringBuffer.append(getMonthAbbreviation(fdMonth));
            stringBuffer.append(" ");
            stringBuffer.append(fdDay);
            stringBuffer.append(", ");
            stringBuffer.append(fdYear);
        } else if (differ < 60000) {
            stringBuffer.append("Just now");
        } else if (differ < 3600000) {
            long differenceMinute = differ / 60000;
            if (differenceMinute > 1) {
                stringBuffer.append(differenceMinute + " minutes ago");
            } else {
                stringBuffer.append(differenceMinute + " minute ago");
            }
        } else if (differ < 86400000) {
            long differenceHour = differ / 3600000;
            if (differenceHour > 1) {
                stringBuffer.append(differenceHour + " hours ago");
            } else {
                stringBuffer.append(differenceHour + " hour ago");
            }
        } else if (differ < 32140800000L) {
            long differenceDay = differ / 86400000;
            if (differenceDay > 1) {
                stringBuffer.append(differenceDay + " days ago");
            } else {
                stringBuffer.append(differenceDay + " day ago");
            }
        } else {
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTimeInMillis(time);
            int fdYear = mCalendar.get(Calendar.YEAR);
            int fdMonth = mCalendar.get(Calendar.MONTH);
            int fdDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            stringBuffer.append(getMonthAbbreviation(fdMonth));
            stringBuffer.append(" ");
            stringBuffer.append(fdDay);
            stringBuffer.append(", ");
            stringBuffer.append(fdYear);
        }
        return stringBuffer.toString();
    }

    /**
     * When Methods.isToday is true, the text comes from Methods.formatTime. Otherwise it comes
     * from formatMonthDayOptional with the time included and the year shown only when it differs
     * from now's. An empty result from either path falls back to dateText, which is also empty.
     */
    public static String formatDisplayDate(long millis) {
        String dateText = "";
        if (Methods.isToday(millis)) {
            String tmp = Methods.formatTime(millis);
            if (!TextUtils.isEmpty(tmp)) {
                return tmp;
            }
            return dateText;
        }
        String tmp = formatMonthDayOptional(millis, true, false);
        if (!TextUtils.isEmpty(tmp)) {
            return tmp;
        }
        return dateText;
    }

    /**
     * Puts the year first, for example the year followed by " Mar 5" for month index 2, day 5.
     */
    public static String formatYearMonthDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(c.get(Calendar.YEAR)).append(" ").append(getMonthAbbreviation(c.get(Calendar.MONTH))).append(" ").append(c.get(Calendar.DAY_OF_MONTH));
        return stringBuffer.toString();
    }

    /**
     * Maps Calendar's 0-based MONTH to an English abbreviation. The default shares the "Jan" case,
     * so out-of-range values such as 12 or -1 also give "Jan".
     */
    public static String getMonthAbbreviation(int month) {
        switch (month) {
            case 0:
            default:
                return "Jan";
            case 1:
                return "Feb";
            case 2:
                return "Mar";
            case 3:
                return "Apr";
            case 4:
                return "May";
            case 5:
                return "Jun";
            case 6:
                return "Jul";
            case 7:
                return "Aug";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
        }
    }

    /**
     * Expects Calendar's DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday; any other value,
     * including 0, gives "Sun".
     */
    public static String getWeekdayAbbreviation(int day) {
        switch (day) {
            case 1:
            default:
                return "Sun";
            case 2:
                return "Mon";
            case 3:
                return "Tue";
            case 4:
                return "Wed";
            case 5:
                return "Thu";
            case 6:
                return "Fri";
            case 7:
                return "Sat";
        }
    }
}
