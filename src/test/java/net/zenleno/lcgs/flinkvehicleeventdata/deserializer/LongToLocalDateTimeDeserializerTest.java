/*
 * Checks that the deserializer reads a JSON number as epoch milliseconds at UTC+8, so zero maps to
 * 1970-01-01 08:00.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.deserializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalDateTime;

import net.zenleno.lcgs.flinkvehicleeventdata.util.JsonUtil;

import org.junit.jupiter.api.Test;

class LongToLocalDateTimeDeserializerTest {
    
    /**
     * Public and static with a public field, so that Jackson can create and fill it without
     * accessors.
     */
    public static class Event {
        @JsonDeserialize(using = LongToLocalDateTimeDeserializer.class)
        public LocalDateTime time;
    }
    
    @Test
    void epochMillisecondsAreReadAtPlusEight() {
        assertEquals(LocalDateTime.of(1970, 1, 1, 8, 0), JsonUtil.parse("{\"time\":0}", Event.class).time);
    }
}
