/*
 * Checks that a failing AssertUtil check throws whatever the supplier builds. When no supplier is
 * given, it throws a fixed message instead.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AssertUtilTest {
    
    @Test
    void failingCheckThrowsTheSuppliersException() {
        assertThrows(IllegalStateException.class, () -> AssertUtil.notEmpty("", IllegalStateException::new));
        // A blank but non-empty string passes notEmpty; only the empty string fails.
        assertDoesNotThrow(() -> AssertUtil.notEmpty(" ", IllegalStateException::new));
    }
    
    @Test
    void failingCheckWithoutSupplierSaysSo() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> AssertUtil.isTrue(false, null));
        assertEquals("exception supplier is null", e.getMessage());
    }
}
