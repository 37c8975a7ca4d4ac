package net.zenleno.lcgs.flinkvehicleeventdata.dto;

import lombok.Data;

/**
 * 车流事件数据，输入主题的一条记录
 */
@Data
public class VehicleEventDataDTO {
    // 设备编号
    private String deviceCode;
    // 车道
    private Integer lane;
    // 时间 yyyy-MM-dd HH:mm:ss
    private String time;
    // 车速，可能为空
    private Integer speed;
}
