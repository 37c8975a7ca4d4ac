/*
 * Checks getTpi: speed divided by design speed, times ten, clamped between 0.1 and 10. Missing or
 * negative speed gives zero, and a non-positive or null design speed is rejected.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TrafficUtilTest {
    
    @Test
    void tpiIsSpeedOverDesignSpeedTimesTenClamped() {
        // 45 / 60 × 10 = 7.5, while 120 / 60 × 10 = 20 is capped at 10.
        assertEquals(7.5, TrafficUtil.getTpi(45, 60));
        assertEquals(0.1, TrafficUtil.getTpi(0, 60));
        assertEquals(10.0, TrafficUtil.getTpi(120, 60));
    }
    
    @Test
    void nullOrNegativeSpeedGivesZero() {
        assertEquals(0.0, TrafficUtil.getTpi(null, 60));
        assertEquals(0.0, TrafficUtil.getTpi(-1, 60));
    }
    
    @Test
    void designSpeedMustBePositive() {
        assertThrows(IllegalArgumentException.class, () -> TrafficUtil.getTpi(45, 0));
        assertThrows(IllegalArgumentException.class, () -> TrafficUtil.getTpi(45, null));
    }
}
