/*
 * Counts the records added so far and keeps every speed, null included, so the window's row can be
 * derived later.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.dto;

import java.util.List;

import lombok.Data;

/**
 * 车流事件数据累加器，同设备同车道
 */
@Data
public class VehicleEventDataAgg {
    private String deviceCode;
    private String time;
    private Integer lane;
    private Integer count;
    private List<Integer> speed;
}
