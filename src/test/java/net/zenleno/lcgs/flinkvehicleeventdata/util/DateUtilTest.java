/*
 * Pins down DateUtil's behavior: parsing and formatting with the default patterns, and converting
 * between LocalDateTime and epoch milliseconds at UTC+8. It also covers period boundaries from
 * hour to year, and the duration text with and without trimming of zero units.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class DateUtilTest {
    
    // 2026-05-13 is a Wednesday in the second quarter
    private static final LocalDateTime T = LocalDateTime.of(2026, 5, 13, 10, 7, 42);
    
    @Test
    void parseAndFormatRoundTrip() {
        assertEquals(T, DateUtil.parse("2026-05-13 10:07:42", DateUtil.FORMATTER_DATE_TIME));
        assertEquals("2026-05-13 10:07:42", DateUtil.defaultFormat(T));
        assertEquals("2026-05-13", DateUtil.defaultFormat(T.toLocalDate()));
    }
    
    @Test
    void epochMillisecondsAreAtPlusEight() {
        // Local 1970-01-01 08:00 is epoch zero, so the conversions use a fixed +8 offset both
        // ways.
        assertEquals(0L, DateUtil.localDateTimeToLong(LocalDateTime.of(1970, 1, 1, 8, 0)));
        assertEquals(LocalDate.of(1970, 1, 1), DateUtil.longToLocalDate(0L));
        assertEquals(T, DateUtil.longToLocalDateTime(DateUtil.localDateTimeToLong(T)));
    }
    
    @Test
    void startAndEndOfPeriods() {
        // Every period end is expected at the last nanosecond of its final day, not at the start
        // of the next period.
        LocalDateTime lastNano = LocalDateTime.of(2026, 1, 1, 23, 59, 59, 999_999_999);
        assertEquals(LocalDateTime.of(2026, 5, 13, 10, 0), DateUtil.getStartTimeOfHour(T));
        assertEquals(LocalDateTime.of(2026, 5, 13, 10, 59, 59, 999_999_999), DateUtil.getEndTimeOfHour(T));
        assertEquals(LocalDateTime.of(2026, 5, 13, 0, 0), DateUtil.getStartTimeOfDay(T));
        assertEquals(lastNano.withMonth(5).withDayOfMonth(13), DateUtil.getEndTimeOfDay(T));
        // Weeks run Monday to Sunday: Wednesday the 13th gives Monday the 11th and Sunday the
        // 17th.
        assertEquals(LocalDateTime.of(2026, 5, 11, 0, 0), DateUtil.getStartTimeOfWeek(T));
        assertEquals(lastNano.withMonth(5).withDayOfMonth(17), DateUtil.getEndTimeOfWeek(T));
        assertEquals(LocalDateTime.of(2026, 5, 1, 0, 0), DateUtil.getStartTimeOfMonth(T));
        assertEquals(lastNano.withMonth(5).withDayOfMonth(31), DateUtil.getEndTimeOfMonth(T));
        // May lies in the second quarter, which runs from April 1 to June 30.
        assertEquals(LocalDateTime.of(2026, 4, 1, 0, 0), DateUtil.getStartTimeOfQuarter(T));
        assertEquals(lastNano.withMonth(6).withDayOfMonth(30), DateUtil.getEndTimeOfQuarter(T));
        assertEquals(LocalDateTime.of(2026, 1, 1, 0, 0), DateUtil.getStartTimeOfYear(T));
        assertEquals(lastNano.withMonth(12).withDayOfMonth(31), DateUtil.getEndTimeOfYear(T));
    }
    
    @Test
    void durationTrimsLeadingAndTrailingZeros() {
        LocalDateTime later = T.plusDays(1).plusMinutes(5);
        // Swapping the arguments gives the same text. The trimmed form drops the trailing zero
        // seconds but keeps the zero hours between non-zero units.
        assertEquals("1天0小时5分", DateUtil.duration(later, T));
        assertEquals("1天0小时5分0秒", DateUtil.duration(T, later, false));
    }
    
    @Test
    void durationUnderOneSecondIsZeroSeconds() {
        assertEquals("0秒", DateUtil.duration(T, T));
        assertEquals("0天0小时0分0秒", DateUtil.duration(T, T, false));
        // Half a second is cut to zero seconds, and a trimmed all-zero duration still shows
        // seconds rather than an empty string.
        assertEquals("0秒", DateUtil.duration(T, T.plusNanos(500_000_000)));
        assertEquals("0天0小时0分0秒", DateUtil.duration(T, T.plusNanos(500_000_000), false));
    }
}
