/*
 * One row per device, lane and window: time is the window start, and speed is zero when no record
 * had one.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.dto;

import lombok.Data;

/**
 * 五分钟车流事件数据输出：设备编号，车道，时间，车流量，车速
 */
@Data
public class VehicleEventDataOut {
    private String deviceCode;
    private Integer lane;
    private String time;
    private Integer flow;
    private Integer speed;
}
