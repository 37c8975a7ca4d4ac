/*
 * Kafka value deserializer used by the job's source: it decodes each message body as UTF-8 JSON,
 * maps it to VehicleEventDataDTO through JsonUtil, and echoes the raw text to standard output.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.deserializer;

import java.nio.charset.StandardCharsets;

import net.zenleno.lcgs.flinkvehicleeventdata.dto.VehicleEventDataDTO;
import net.zenleno.lcgs.flinkvehicleeventdata.util.JsonUtil;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * @program lcgs-flink-vehicle-event-data
 */
public class VehicleEventDataDeserializer implements Deserializer<VehicleEventDataDTO> {
    
    @Override
    public VehicleEventDataDTO deserialize(String topic, byte[] bytes) {
        // The String constructor throws on a null array, so a record with a null value fails here.
        String json = new String(bytes, StandardCharsets.UTF_8);
        VehicleEventDataDTO dto = JsonUtil.parse(json, VehicleEventDataDTO.class);
        // Printing runs only after JsonUtil.parse returns, so each decoded message appears once in
        // the task's standard output.
        System.out.println(json);
        return dto;
    }
}
