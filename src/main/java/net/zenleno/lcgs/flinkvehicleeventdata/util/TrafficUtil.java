/*
 * Computes a TPI value from a measured speed and a design speed: ten times their ratio, clamped to
 * between 0.1 and 10 and rounded to one decimal.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import java.util.Objects;

/**
 * @program lcgs-flink-vehicle-event-data
 */
public class TrafficUtil {
    /**
     * 计算TPI
     *
     * @param speed        车速
     * @param designSpeedV 设计车速
     * @return TPI
     */
    
    public static Double getTpi(Integer speed, Integer designSpeedV) {
        // A positive design speed is required, which also rules out division by zero below.
        if (Objects.isNull(designSpeedV) || designSpeedV <= 0) {
            // 参数错误
            throw new IllegalArgumentException("设计速度为大于0的数");
        }
        // A null or negative speed returns 0.0, below the 0.1 floor that applies to computed
        // values.
        if (Objects.isNull(speed) || speed < 0) {
            // 当速度为负或为空时，TPI为0
            return 0.0;
        }
        // 速度 / 设计速度 * 10，限制在0.1到10之间
        double v = (double) speed / designSpeedV;
        if (!Double.isFinite(v)) {
            throw new IllegalArgumentException("速度为非有限数");
        }
        // E.g. speed 45 at design 60 gives 7.5, speed 0 is raised to 0.1, and speed 80 at design
        // 60 gives 13.33, capped at 10.0.
        double tpi = Math.min(Math.max(v * 10, 0.1), 10.0);
        // 取小数点后一位
        return Math.round(tpi * 10) / 10.0;
    }
}
