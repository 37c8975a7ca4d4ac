/*
 * Reduces all records of one device-and-lane key within one window into a single summary.
 * createAccumulator starts an empty state for each window and key. add takes device, lane and time
 * from the first record and appends each speed. getResult then produces the flow count, the time
 * floored to five minutes and the truncated average speed. merge folds a second accumulator's
 * count and speeds into the first.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.dto;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.zenleno.lcgs.flinkvehicleeventdata.util.AssertUtil;
import net.zenleno.lcgs.flinkvehicleeventdata.util.DateUtil;

import org.apache.flink.api.common.functions.AggregateFunction;

/**
 * 车流事件数据聚合函数，聚合同设备同车道数据
 */
public class VehicleEventDataAggFunction implements AggregateFunction<VehicleEventDataDTO, VehicleEventDataAgg, VehicleEventDataOut> {
    
    // 累加器初始化
    @Override
    public VehicleEventDataAgg createAccumulator() {
        // Device, time and lane stay null here so that the first add call can fill them from its
        // record.
        VehicleEventDataAgg agg = new VehicleEventDataAgg();
        agg.setCount(0);
        // ArrayList的默认大小是10
        // 以防超过十条,初始容量改为64
        agg.setSpeed(new ArrayList<>(64));
        return agg;
    }
    
    /**
     * 聚合逻辑
     * current 为当前设备,当前输入
     * agg 为当前设备,当前车道,当前累加器
     */
    @Override
    public VehicleEventDataAgg add(VehicleEventDataDTO current, VehicleEventDataAgg agg) {
        if (Objects.isNull(agg.getDeviceCode())) {
            agg.setDeviceCode(current.getDeviceCode());
        }
        // Keeps the time of the first record processed, which can be later than the window's
        // earliest record when records arrive out of order.
        if (Objects.isNull(agg.getTime())) {
            agg.setTime(current.getTime());
        }
        if (Objects.isNull(agg.getLane())) {
            agg.setLane(current.getLane());
        }
        // A record whose lane differs from the accumulator's throws, which fails the job rather
        // than mixing lanes.
        if (!Objects.equals(current.getLane(), agg.getLane())) {
            throw new RuntimeException("agg lane not equal dto lane");
        }
        // Null speeds are still appended and counted, so they raise the flow but are skipped when
        // the average is taken.
        agg.getSpeed().add(current.getSpeed());
        agg.setCount(agg.getCount() + 1);
        return agg;
    }
    
    // 获取结果
    @Override
    public VehicleEventDataOut getResult(VehicleEventDataAgg agg) {
        // 设备编号，车道，时间（精确到五分钟），车流量，车速
        VehicleEventDataOut out = new VehicleEventDataOut();
        out.setDeviceCode(agg.getDeviceCode());
        out.setLane(agg.getLane());
        // 时间取首条数据时间 精确到五分钟
        LocalDateTime dateTime = DateUtil.parse(agg.getTime(), DateUtil.FORMATTER_DATE_TIME);
        // Floors the minute to a multiple of five, e.g. minute 37 gives 35.
        int regularFiveMinute = dateTime.getMinute() - (dateTime.getMinute() % 5);
        LocalDateTime regularDateTime = dateTime.withMinute(regularFiveMinute).withSecond(0).withNano(0);
        out.setTime(DateUtil.defaultFormat(regularDateTime));
        out.setFlow(agg.getCount());
        
        List<Integer> noNullSpeed = agg.getSpeed().stream().filter(Objects::nonNull).toList();
        if (noNullSpeed.isEmpty()) {
            // 如果都没有速度，送个0
            out.setSpeed(0);
        } else {
            // 平均速度取整数
            out.setSpeed(noNullSpeed.stream().mapToInt(Integer::intValue).sum() / noNullSpeed.size());
        }
        
        return out;
    }
    
    // 合并累加器
    @Override
    public VehicleEventDataAgg merge(VehicleEventDataAgg agg1, VehicleEventDataAgg agg2) {
        // 同设备同车道
        AssertUtil.isTrue(agg1.getDeviceCode().equals(agg2.getDeviceCode()), () -> new RuntimeException("device code not equals"));
        // Both accumulators must share device and lane. The result is agg1 with its own time kept
        // and agg2's count and speeds added.
        AssertUtil.isTrue(agg1.getLane().equals(agg2.getLane()), () -> new RuntimeException("lane not equals"));
        // 进行合并
        agg1.setCount(agg1.getCount() + agg2.getCount());
        agg1.getSpeed().addAll(agg2.getSpeed());
        return agg1;
    }
}
