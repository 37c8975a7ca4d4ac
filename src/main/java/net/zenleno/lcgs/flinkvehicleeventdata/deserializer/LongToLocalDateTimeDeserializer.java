/*
 * Jackson deserializer that reads a JSON value as epoch milliseconds and returns it as a
 * LocalDateTime at the fixed UTC+8 offset that DateUtil uses.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.deserializer;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;

import net.zenleno.lcgs.flinkvehicleeventdata.util.DateUtil;

/**
 * @program lcgs-flink-vehicle-event-data
 */
public class LongToLocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {
    
    @Override
    public LocalDateTime deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
        // getValueAsLong coerces the current token to a long and yields 0 when it cannot, so an
        // unconvertible value becomes the epoch instant rendered at +8 rather than an error.
        return DateUtil.longToLocalDateTime(jsonParser.getValueAsLong());
    }
    
}
