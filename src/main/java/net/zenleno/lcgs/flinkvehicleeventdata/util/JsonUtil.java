/*
 * Shares one Jackson mapper so that callers can read and write JSON without handling checked
 * exceptions. Any failure comes back as an unchecked RuntimeException that wraps the cause.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具类，共用一个ObjectMapper
 */
public class JsonUtil {
    
    // 主题上的记录可能带有更多字段，忽略未知字段
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    
    public static <T> T parse(String json, Class<T> clazz) {
        try {
            // readValue declares JsonProcessingException, which covers both malformed JSON and
            // values that cannot be mapped onto the target class.
            return OBJECT_MAPPER.readValue(json, clazz);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
    
    public static String toJsonString(Object obj) {
        try {
            // Writing fails only when the object cannot be serialized; the cause is wrapped the
            // same way as in parse.
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}
