/*
 * Runs a Flink streaming job that turns raw vehicle event records into five-minute traffic
 * summaries per device and lane. Records are read from a Kafka topic and decoded into DTOs by
 * VehicleEventDataDeserializer. Each record gets an event-time timestamp from its own time string,
 * and the stream is keyed by device code plus lane. Each key is reduced in five-minute tumbling
 * windows by VehicleEventDataAggFunction. Each result is serialized to JSON and written to a
 * second Kafka topic. The broker list and consumer group come only from command-line arguments.
 */
package net.zenleno.lcgs.flinkvehicleeventdata;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;
import java.util.Properties;

import net.zenleno.lcgs.flinkvehicleeventdata.deserializer.VehicleEventDataDeserializer;
import net.zenleno.lcgs.flinkvehicleeventdata.dto.VehicleEventDataAggFunction;
import net.zenleno.lcgs.flinkvehicleeventdata.dto.VehicleEventDataDTO;
import net.zenleno.lcgs.flinkvehicleeventdata.util.DateUtil;
import net.zenleno.lcgs.flinkvehicleeventdata.util.JsonUtil;

import org.apache.flink.api.common.eventtime.WatermarkStrategy;
import org.apache.flink.api.common.serialization.SimpleStringSchema;
import org.apache.flink.api.java.utils.ParameterTool;
import org.apache.flink.connector.base.DeliveryGuarantee;
import org.apache.flink.connector.kafka.sink.KafkaRecordSerializationSchema;
import org.apache.flink.connector.kafka.sink.KafkaSink;
import org.apache.flink.connector.kafka.source.KafkaSource;
import org.apache.flink.connector.kafka.source.enumerator.initializer.OffsetsInitializer;
import org.apache.flink.connector.kafka.source.reader.deserializer.KafkaRecordDeserializationSchema;
import org.apache.flink.streaming.api.datastream.KeyedStream;
import org.apache.flink.streaming.api.datastream.SingleOutputStreamOperator;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.windowing.assigners.TumblingEventTimeWindows;

/**
 * @program lcgs-flink-vehicle-event-data
 */
public class Main {
   
    /**
     * Kafka topic the source consumes; with earliest starting offsets, a group with no committed
     * offsets replays it from the beginning.
     */
    private static final String CONSUMER_TOPIC = "lcgs-vehicle-event-data";
    /**
     * Kafka topic that receives one JSON summary per key and five-minute window.
     */
    private static final String SEND_TOPIC_5m = "lcgs-flink-vehicle-event-data";
    
    public static void main(String[] args) throws Exception {
        StreamExecutionEnvironment env = StreamExecutionEnvironment.getExecutionEnvironment();
        
        // Arguments are parsed as "--key value" pairs, so the job needs, for example,
        // "--bootstrap.servers host:9092 --group.id g1"; a missing key makes getProperty return
        // null, which the two println lines show.
        ParameterTool parameterTool = ParameterTool.fromArgs(args);
        Properties properties = parameterTool.getProperties();
        String bootStrapServers = properties.getProperty("bootstrap.servers");
        String groupId = properties.getProperty("group.id");
        System.out.println("bootstrap.servers:" + bootStrapServers);
        System.out.println("group.id:" + groupId);

        // 消费端
        // VehicleEventData
        KafkaSource<VehicleEventDataDTO> kafkaSource = KafkaSource.<VehicleEventDataDTO>builder()
                .setBootstrapServers(bootStrapServers)
                .setTopics(CONSUMER_TOPIC)
                .setGroupId(groupId)
                .setStartingOffsets(OffsetsInitializer.earliest())
                .setDeserializer(KafkaRecordDeserializationSchema.valueOnly(VehicleEventDataDeserializer.class))
                .build();
        // 消费端 end
        
        // 生产端
        // 5分钟
        KafkaRecordSerializationSchema<String> recordSerializer5m = KafkaRecordSerializationSchema.<String>builder()
                .setTopic(SEND_TOPIC_5m)
                // 直接传json串就行了
                .setValueSerializationSchema(new SimpleStringSchema())
                .build();
        // At-least-once delivery means a recovery after failure can write some window results to
        // the sink topic a second time.
        KafkaSink<String> kafkaSink5m = KafkaSink.<String>builder()
                .setBootstrapServers(bootStrapServers)
                .setRecordSerializer(recordSerializer5m)
                .setDeliveryGuarantee(DeliveryGuarantee.AT_LEAST_ONCE)
                .build();
        // 生产端 end

        WatermarkStrategy<VehicleEventDataDTO> watermarkStrategy = WatermarkStrategy.<VehicleEventDataDTO>forBoundedOutOfOrderness(Duration.ofSeconds(30))
                .withIdleness(Duration.ofSeconds(30))
                .withTimestampAssigner((vehicleEventDataDTO, recordTimestamp) -> {
                    // 1. 解析time时间
                    String time = vehicleEventDataDTO.getTime();
                    // The time string must match yyyy-MM-dd HH:mm:ss or parsing throws and fails
                    // the job. It is read in the JVM's default zone, and the watermark trails the
                    // largest timestamp seen by 30 seconds. A source split that sends nothing for
                    // 30 seconds is marked idle so it does not hold the watermark back.
                    LocalDateTime dateTime = DateUtil.parse(time, DateUtil.FORMATTER_DATE_TIME);
                    // 2. 转换毫秒时间戳
                    return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                });
        
        // all
        final String sourceName = "kafka-lcgs-vehicle-event-data-source";
        // A key is the device code and lane joined by an underscore, e.g. device "D01" lane 2
        // gives "D01_2"; a null lane becomes the text "null" in the key.
        KeyedStream<VehicleEventDataDTO, String> keyedStream = env.fromSource(kafkaSource, watermarkStrategy, sourceName)
                // 根据设备编号和车道分组
                .keyBy(vehicleEventDataDTO -> vehicleEventDataDTO.getDeviceCode() + "_" + vehicleEventDataDTO.getLane());
        
        // Windows start at multiples of five minutes since the epoch, so a record at 08:37:42
        // falls in [08:35, 08:40). That window fires once the watermark passes 08:40, which
        // happens after a record timestamped later than 08:40:30 arrives. Null aggregate results
        // are dropped before JSON conversion.
        final SingleOutputStreamOperator<String> streamOperator5m = keyedStream.window(TumblingEventTimeWindows.of(Duration.ofMinutes(5)))
                .aggregate(new VehicleEventDataAggFunction())
                .filter(Objects::nonNull)
                // 3. 数据转字符串输出
                .map(JsonUtil::toJsonString);

        // The operator name labels the sink in the Flink UI and metrics.
        streamOperator5m.sinkTo(kafkaSink5m).name("kafka-vehicle-event-data-5m-sink");

        // Nothing runs until this call submits the assembled graph under the given job name.
        env.execute("lcgs-flink-vehicle-event-data");
    }

    /**
     * Floors the minute to a multiple of five and zeroes the seconds, e.g. "08:37:42" becomes
     * "08:35:00" in the full date-time pattern.
     */
    private static String toFiveMinute(String time) {
        LocalDateTime dateTime = DateUtil.parse(time, DateUtil.FORMATTER_DATE_TIME);
        int minute = dateTime.getMinute();
        LocalDateTime localDateTime = dateTime.withMinute(minute - minute % 5).withSecond(0);
        return DateUtil.defaultFormat(localDateTime);
    }

    /**
     * Floors to the start of the hour, e.g. 08:37:42 becomes 08:00:00.
     */
    private static String toHour(String time) {
        LocalDateTime dateTime = DateUtil.parse(time, DateUtil.FORMATTER_DATE_TIME);
        LocalDateTime localDateTime = dateTime.withMinute(0).withSecond(0);
        return DateUtil.defaultFormat(localDateTime);
    }
}
