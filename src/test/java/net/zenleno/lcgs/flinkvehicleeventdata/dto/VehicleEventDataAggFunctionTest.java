/*
 * Unit tests for the window aggregate function. Records are built as JSON and passed through the
 * input deserializer, then folded into an accumulator with createAccumulator and add, and finally
 * turned into an output row or merged. The tests cover flow and speed in the result, and the
 * exceptions raised when lanes or device codes differ.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.zenleno.lcgs.flinkvehicleeventdata.deserializer.VehicleEventDataDeserializer;

import org.junit.jupiter.api.Test;

class VehicleEventDataAggFunctionTest {
    
    private final VehicleEventDataAggFunction function = new VehicleEventDataAggFunction();
    
    private static VehicleEventDataDTO record(String deviceCode, int lane, String time, String more) {
        // The date is fixed and only the time of day varies. more appends extra fields, such as
        // speed or unknown ones like plate.
        String json = String.format("{\"deviceCode\":\"%s\",\"lane\":%d,\"time\":\"2026-12-16 %s\"%s}", deviceCode, lane, time, more);
        return new VehicleEventDataDeserializer().deserialize("lcgs-vehicle-event-data", json.getBytes(StandardCharsets.UTF_8));
    }
    
    private VehicleEventDataAgg aggregate(VehicleEventDataDTO... records) {
        VehicleEventDataAgg agg = function.createAccumulator();
        for (VehicleEventDataDTO record : records) {
            // Keeps the returned accumulator, so the test holds whether add changes it in place or
            // returns a new one.
            agg = function.add(record, agg);
        }
        return agg;
    }
    
    @Test
    void recordsOfOneDeviceAndLaneGiveOneRow() {
        // The first record at 10:07:42 gives the window start 10:05:00. Flow counts all four
        // records, while speed averages the three present, 154 / 3 ≈ 51.3 giving 51. The null
        // speed and the unknown plate field are ignored.
        VehicleEventDataOut out = function.getResult(aggregate(
                record("D1", 1, "10:07:42", ",\"speed\":50"),
                record("D1", 1, "10:08:00", ",\"speed\":51,\"plate\":\"A1\""),
                record("D1", 1, "10:08:30", ""),
                record("D1", 1, "10:09:00", ",\"speed\":53")));
        assertEquals(Arrays.asList("D1", 1, "2026-12-16 10:05:00", 4, 51),
                Arrays.asList(out.getDeviceCode(), out.getLane(), out.getTime(), out.getFlow(), out.getSpeed()));
        
        VehicleEventDataOut noSpeed = function.getResult(aggregate(record("D1", 2, "10:00:00", "")));
        assertEquals(Arrays.asList(1, 0), Arrays.asList(noSpeed.getFlow(), noSpeed.getSpeed()));
    }
    
    @Test
    void addRefusesAnotherLane() {
        VehicleEventDataAgg agg = aggregate(record("D1", 1, "10:00:00", ""));
        // An accumulator already holding lane 1 rejects a lane 2 record with exactly this message.
        assertEquals("agg lane not equal dto lane", assertThrows(RuntimeException.class,
                () -> function.add(record("D1", 2, "10:00:00", ""), agg)).getMessage());
    }
    
    @Test
    void mergeSumsOneDeviceAndLaneAndRefusesOthers() {
        VehicleEventDataAgg merged = function.merge(aggregate(record("D1", 1, "10:00:00", ",\"speed\":40")),
                aggregate(record("D1", 1, "10:01:00", ",\"speed\":60"), record("D1", 1, "10:02:00", "")));
        assertEquals(3, merged.getCount());
        // Merging keeps the first accumulator's speeds, then the second's, with the null
        // preserved.
        assertEquals(Arrays.asList(40, 60, null), merged.getSpeed());
        
        assertEquals("device code not equals", assertThrows(RuntimeException.class, () -> function.merge(
                aggregate(record("D1", 1, "10:00:00", "")), aggregate(record("D2", 1, "10:00:00", "")))).getMessage());
        assertEquals("lane not equals", assertThrows(RuntimeException.class, () -> function.merge(
                aggregate(record("D1", 1, "10:00:00", "")), aggregate(record("D1", 2, "10:00:00", "")))).getMessage());
    }
}
