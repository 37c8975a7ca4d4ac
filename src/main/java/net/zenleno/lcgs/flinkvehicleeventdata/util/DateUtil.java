/*
 * Date and time helpers built on java.time. They parse and format with shared patterns and convert
 * between LocalDateTime and epoch milliseconds at a fixed UTC+8 offset. They also compute the
 * start and end of an hour, day, week, month, quarter or year, and render the gap between two
 * times as days, hours, minutes and seconds. The job's code parses and formats with
 * FORMATTER_DATE_TIME, and the converter methods back both the millisecond deserializer and
 * duration.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

/**
 * 基于java.time的日期工具类.
 */
public class DateUtil {
    // 有些常用
    public static final String PATTERN_DATE_TIME_NO_SPLIT = "yyyyMMddHHmmss";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATE_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DATE_HOUR = "yyyy-MM-dd HH";
    public static final String PATTERN_DATE_NO_SPLIT = "yyyyMMdd";
    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_MONTH = "yyyy-MM";
    public static final String PATTERN_TIME = "HH:mm:ss";
    // 有些常用
    public static final DateTimeFormatter FORMATTER_DATE_TIME_NO_SPLIT = DateTimeFormatter.ofPattern(PATTERN_DATE_TIME_NO_SPLIT);
    /**
     * DateTimeFormatter instances are immutable and thread-safe, so these shared static formatters
     * can be used from parallel tasks.
     */
    public static final DateTimeFormatter FORMATTER_DATE_TIME = DateTimeFormatter.ofPattern(PATTERN_DATE_TIME);
    public static final DateTimeFormatter FORMATTER_DATE_MINUTE = DateTimeFormatter.ofPattern(PATTERN_DATE_MINUTE);
    public static final DateTimeFormatter FORMATTER_DATE_HOUR = DateTimeFormatter.ofPattern(PATTERN_DATE_HOUR);
    public static final DateTimeFormatter FORMATTER_DATE_NO_SPLIT = DateTimeFormatter.ofPattern(PATTERN_DATE_NO_SPLIT);
    public static final DateTimeFormatter FORMATTER_DATE = DateTimeFormatter.ofPattern(PATTERN_DATE);
    public static final DateTimeFormatter FORMATTER_MONTH = DateTimeFormatter.ofPattern(PATTERN_MONTH);
    public static final DateTimeFormatter FORMATTER_TIME = DateTimeFormatter.ofPattern(PATTERN_TIME);
    
    /**
     * Millisecond constants chained from one second, used by duration to split a gap into units.
     */
    public static final long MILLISECONDS_PER_SECOND = 1000;
    
    public static final long MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * 60;
    public static final long MILLISECONDS_PER_HOUR = MILLISECONDS_PER_MINUTE * 60;
    public static final long MILLISECONDS_PER_DAY = MILLISECONDS_PER_HOUR * 24;
    
    public static long localDateToLong(LocalDate src) {
        return localDateTimeToLong(src.atStartOfDay());
    }
    
    public static long localDateTimeToLong(LocalDateTime src) {
        // Uses a fixed +8 offset whatever the JVM's zone is, e.g. local 08:00 maps to the instant
        // 00:00 UTC.
        return src.toInstant(ZoneOffset.of("+8")).toEpochMilli();
    }
    
    public static LocalDate longToLocalDate(long src) {
        return longToLocalDateTime(src).toLocalDate();
    }
    
    public static LocalDateTime longToLocalDateTime(long src) {
        // Inverse of localDateTimeToLong at the same +8 offset, so the two methods round-trip.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(src), ZoneOffset.of("+8"));
    }
    
    public static LocalDateTime parse(String src, DateTimeFormatter formatter) {
        return parse(src, formatter, false);
    }
    
    /**
     * With nullable false, a null source reaches LocalDateTime.parse, which throws. The formatter
     * must supply both date and time fields, since a date-only pattern such as FORMATTER_DATE
     * cannot yield a LocalDateTime.
     */
    public static LocalDateTime parse(String src, DateTimeFormatter formatter, boolean nullable) {
        if (nullable && Objects.isNull(src)) {
            return null;
        }
        return LocalDateTime.parse(src, formatter);
    }
    
    public static String defaultFormat(LocalDate src) {
        return format(src, FORMATTER_DATE);
    }
    
    public static String format(LocalDate src, DateTimeFormatter formatter) {
        return format(src, formatter, false);
    }
    
    /**
     * The date is formatted as its midnight, so a pattern with time fields prints 00:00:00.
     */
    public static String format(LocalDate src, DateTimeFormatter formatter, boolean nullable) {
        if (nullable && Objects.isNull(src)) {
            return null;
        }
        return format(src.atStartOfDay(), formatter, nullable);
    }
    
    public static String defaultFormat(LocalDateTime src) {
        return format(src, FORMATTER_DATE_TIME);
    }
    
    public static String format(LocalDateTime src, DateTimeFormatter formatter) {
        return format(src, formatter, false);
    }
    
    public static String format(LocalDateTime src, DateTimeFormatter formatter, boolean nullable) {
        if (nullable && Objects.isNull(src)) {
            return null;
        }
        return src.format(formatter);
    }
    
    public static LocalDateTime getStartTimeOfHour(LocalDateTime src) {
        int hour = src.getHour();
        // Drops minutes, seconds and nanoseconds, e.g. 08:37:42 becomes 08:00.
        return src.toLocalDate().atTime(hour, 0, 0);
    }
    
    public static LocalDateTime getEndTimeOfHour(LocalDateTime src) {
        // The end is the last nanosecond of the hour, e.g. 08:59:59.999999999.
        return getStartTimeOfHour(src).plusHours(1).minusNanos(1);
    }
    
    public static LocalDateTime getStartTimeOfDay(LocalDateTime src) {
        return src.toLocalDate().atStartOfDay();
    }
    
    /**
     * Yields 23:59:59.999999999 on the same date, so a range check with the day's start includes
     * the whole day.
     */
    public static LocalDateTime getEndTimeOfDay(LocalDateTime src) {
        // LocalDate.atStartOfDay 获得的是0:00:00.000
        return src.toLocalDate().plusDays(1).atStartOfDay().plusNanos(-1);
    }
    
    public static LocalDateTime getStartTimeOfWeek(LocalDateTime src) {
        // ISO numbering runs from 1 for Monday to 7 for Sunday, so weeks start on Monday; a
        // Wednesday (3) steps back two days.
        int dayOfWeek = src.getDayOfWeek().getValue();
        return getStartTimeOfDay(src.minusDays(dayOfWeek - 1));
    }
    
    /**
     * Weeks end on Sunday, so a Wednesday (3) steps forward 7 - 3 = 4 days.
     */
    public static LocalDateTime getEndTimeOfWeek(LocalDateTime src) {
        int dayOfWeek = src.getDayOfWeek().getValue();
        return getEndTimeOfDay(src.plusDays(7 - dayOfWeek));
    }
    
    public static LocalDateTime getStartTimeOfMonth(LocalDateTime src) {
        return getStartTimeOfDay(src.with(TemporalAdjusters.firstDayOfMonth()));
    }
    
    public static LocalDateTime getEndTimeOfMonth(LocalDateTime src) {
        return getEndTimeOfDay(src.with(TemporalAdjusters.lastDayOfMonth()));
    }
    
    public static LocalDateTime getStartTimeOfQuarter(LocalDateTime src) {
        // Moves to the quarter's first month, e.g. May gives April, then takes that month's first
        // day at midnight.
        return getStartTimeOfMonth(src.withMonth(src.getMonth().firstMonthOfQuarter().getValue()));
    }
    
    public static LocalDateTime getEndTimeOfQuarter(LocalDateTime src) {
        // The quarter's first month plus two months is its last month, e.g. August gives July plus
        // 2, September, ending on its last day.
        return getEndTimeOfMonth(src.withMonth(src.getMonth().firstMonthOfQuarter().getValue()).plusMonths(2));
    }
    
    public static LocalDateTime getStartTimeOfYear(LocalDateTime src) {
        return getStartTimeOfDay(src.with(TemporalAdjusters.firstDayOfYear()));
    }
    
    public static LocalDateTime getEndTimeOfYear(LocalDateTime src) {
        return getEndTimeOfDay(src.with(TemporalAdjusters.lastDayOfYear()));
    }
    
    /**
     * @param t1 时间1.
     * @param t2 时间2.
     * @return 时间1-时间2所间隔的时间（天时分秒表示）.
     * @see #duration(LocalDateTime, LocalDateTime, boolean)
     */
    public static String duration(LocalDateTime t1, LocalDateTime t2) {
        // Defaults to trimming zero units at both ends.
        return duration(t1, t2, true);
    }
    
    /**
     * @param t1       时间1.
     * @param t2       时间2.
     * @param ignoreZero 是否忽略值为0的最前或最后的单位（最前的代表值最大，最后的代表值最小）.
     * @return 时间1-时间2所间隔的时间（天时分秒表示）.
     */
    public static String duration(LocalDateTime t1, LocalDateTime t2, boolean ignoreZero) {
        // The absolute difference makes argument order irrelevant, and both sides share the +8
        // offset, so it cancels out; milliseconds below a second are dropped later.
        long ms = Math.abs(localDateTimeToLong(t1) - localDateTimeToLong(t2));
        // A gap under one second (an equal pair included) is handled up front because trimming
        // would otherwise remove every unit.
        if (ms < MILLISECONDS_PER_SECOND) {
            if (ignoreZero) {
                return "0秒";
            } else {
                return "0天0小时0分0秒";
            }
        }
        // Peels off units largest first, e.g. 90,061,000 ms gives 1 day, then 1 hour, 1 minute and
        // 1 second from the remainders.
        long day = ms / MILLISECONDS_PER_DAY;
        ms -= day * MILLISECONDS_PER_DAY;
        long hour = ms / MILLISECONDS_PER_HOUR;
        ms -= hour * MILLISECONDS_PER_HOUR;
        long minute = ms / MILLISECONDS_PER_MINUTE;
        ms -= minute * MILLISECONDS_PER_MINUTE;
        long second = ms / MILLISECONDS_PER_SECOND;
        
        // Boxed values let a trimmed unit be marked with null and skipped when the text is built.
        Long[] valueArr = new Long[]{day, hour, minute, second};
        
        // Only leading and trailing zeros are trimmed, and interior zeros stay, e.g. 1 d 0 h 5 min
        // 0 s gives "1天0小时5分".
        if (ignoreZero) {
            // 遍历最前的0值
            for (int i = 0; i < valueArr.length; i++) {
                // Since the gap is at least one second, some unit is nonzero, so this pass stops
                // before clearing every slot.
                if (Objects.isNull(valueArr[i])) {
                    break;
                }
                if (Objects.equals(valueArr[i], 0L)) {
                    valueArr[i] = null;
                } else {
                    break;
                }
            }
            // 遍历末尾的0值
            for (int i = valueArr.length - 1; i >= 0; i--) {
                // Stops at a slot the leading pass already cleared; e.g. 0 d 2 h 0 min 0 s loses
                // the day in front and the minute and second at the back, giving "2小时".
                if (Objects.isNull(valueArr[i])) {
                    break;
                }
                if (Objects.equals(valueArr[i], 0L)) {
                    valueArr[i] = null;
                } else {
                    break;
                }
            }
        }
        
        // Unit labels align by index with valueArr: day, hour, minute, second.
        String[] unitArr = new String[]{"天", "小时", "分", "秒"};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < valueArr.length; i++) {
            Long value = valueArr[i];
            String unit = unitArr[i];
            if (Objects.nonNull(value)) {
                s.append(value).append(unit);
            }
        }
        
        return s.toString();
    }
}
