/*
 * End-to-end test: it starts the Flink job in a background thread and sends five records for a
 * fresh device code to the input topic. It then reads the output topic until rows for both lanes
 * arrive or three minutes pass. The random device code keeps rows from other runs out of the
 * result. It also serves as the group id, both for the job and for this consumer.
 */
package net.zenleno.lcgs.flinkvehicleeventdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import net.zenleno.lcgs.flinkvehicleeventdata.dto.VehicleEventDataOut;
import net.zenleno.lcgs.flinkvehicleeventdata.util.DateUtil;
import net.zenleno.lcgs.flinkvehicleeventdata.util.JsonUtil;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;

/**
 * Runs the job against the local broker (bash kafka/kafka.sh start), freshly started: the job
 * reads its input topic from the earliest offset, so records of an earlier run move the watermark.
 */
class MainTest {
    
    /**
     * A system property wins over the BOOTSTRAP_SERVERS variable, which in turn wins over the
     * local default.
     */
    private static final String BOOTSTRAP_SERVERS = System.getProperty("bootstrap.servers",
            System.getenv().getOrDefault("BOOTSTRAP_SERVERS", "localhost:9092"));
    
    @Test
    void jobWritesOneRowPerLaneAndWindow() throws Exception {
        String deviceCode = "test-" + UUID.randomUUID();
        Thread job = new Thread(() -> {
            try {
                Main.main(new String[]{"--bootstrap.servers", BOOTSTRAP_SERVERS, "--group.id", deviceCode});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon, so that this thread does not keep the JVM alive after the test ends.
        job.setDaemon(true);
        job.start();
        
        LocalDateTime now = LocalDateTime.now();
        // Floors the current time to its five-minute bucket, so 10:07:42.3 becomes 10:05:00.
        LocalDateTime window = now.withMinute(now.getMinute() - now.getMinute() % 5).withSecond(0).withNano(0);
        Properties producerProperties = new Properties();
        producerProperties.put("bootstrap.servers", BOOTSTRAP_SERVERS);
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(producerProperties, new StringSerializer(), new StringSerializer())) {
            // Lane 1 gets speeds 50, 51 and 53 within the window, and lane 2 gets one record
            // without speed. The last record, 5 min 40 s in, falls in the next window and is not
            // counted, but its later time lets the first window close.
            for (String record : List.of(record(deviceCode, 1, window.plusSeconds(10), ",\"speed\":50"),
                    record(deviceCode, 1, window.plusSeconds(70), ",\"speed\":51"),
                    record(deviceCode, 1, window.plusSeconds(130), ",\"speed\":53"),
                    record(deviceCode, 2, window.plusSeconds(200), ""),
                    record(deviceCode, 1, window.plusSeconds(340), ",\"speed\":40"))) {
                // get() waits for each acknowledgement before the next send, so the records reach
                // the broker in order.
                producer.send(new ProducerRecord<>("lcgs-vehicle-event-data", record)).get();
            }
        }
        
        Properties consumerProperties = new Properties();
        consumerProperties.put("bootstrap.servers", BOOTSTRAP_SERVERS);
        consumerProperties.put("group.id", deviceCode);
        // Starts from the earliest offset, so that rows written before this consumer's first poll
        // are not skipped.
        consumerProperties.put("auto.offset.reset", "earliest");
        // Keyed by lane, so a later row for the same lane replaces the earlier one.
        Map<Integer, VehicleEventDataOut> rows = new TreeMap<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(consumerProperties, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of("lcgs-flink-vehicle-event-data"));
            long deadline = System.currentTimeMillis() + Duration.ofMinutes(3).toMillis();
            // Stops once both lanes have a row or the deadline passes; the assertions then report
            // whatever arrived.
            while (rows.size() < 2 && System.currentTimeMillis() < deadline) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    VehicleEventDataOut row = JsonUtil.parse(record.value(), VehicleEventDataOut.class);
                    // The output topic can hold rows of other devices and earlier runs, and only
                    // this run's device code is kept.
                    if (deviceCode.equals(row.getDeviceCode())) {
                        rows.put(row.getLane(), row);
                    }
                }
            }
        }
        
        assertTrue(rows.containsKey(1) && rows.containsKey(2), "rows of both lanes: " + rows);
        String windowStart = DateUtil.defaultFormat(window);
        // Lane 1 counts three records; 154 / 3 ≈ 51.3 is reported as 51.
        assertEquals(List.of(windowStart, 3, 51), List.of(rows.get(1).getTime(), rows.get(1).getFlow(), rows.get(1).getSpeed()));
        // A single record without speed gives flow 1 and speed 0.
        assertEquals(List.of(windowStart, 1, 0), List.of(rows.get(2).getTime(), rows.get(2).getFlow(), rows.get(2).getSpeed()));
    }
    
    /**
     * Builds the input JSON by hand. speed is either a ready fragment with its leading comma, or
     * empty to leave the field out.
     */
    private static String record(String deviceCode, int lane, LocalDateTime time, String speed) {
        return String.format("{\"deviceCode\":\"%s\",\"lane\":%d,\"time\":\"%s\"%s}", deviceCode, lane, DateUtil.defaultFormat(time), speed);
    }
}
