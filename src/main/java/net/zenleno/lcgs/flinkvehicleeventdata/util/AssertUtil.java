/*
 * Guard helpers that throw an exception chosen by the caller when a condition fails. Every public
 * check reduces to isTrue, which calls the supplier only on failure, so building the exception
 * costs nothing when the check passes. A null supplier is detected only on the failing path, where
 * it is replaced by a RuntimeException with a fixed message.
 */
package net.zenleno.lcgs.flinkvehicleeventdata.util;

import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * 断言工具类
 * <p>
 * 条件不满足时抛出调用方提供的异常
 *
 */
public class AssertUtil {
    
    public static void notNull(Object obj, Supplier<? extends RuntimeException> supplier) {
        isTrue(Objects.nonNull(obj), supplier);
    }
    
    public static void isNull(Object obj, Supplier<? extends RuntimeException> supplier) {
        isTrue(Objects.isNull(obj), supplier);
    }
    
    /**
     * Single point through which all the other checks throw; the supplier is invoked only when the
     * condition is false.
     */
    public static void isTrue(boolean condition, Supplier<? extends RuntimeException> supplier) {
        if (!condition) {
            throw mustSupplier(supplier).get();
        }
    }
    
    public static void isFalse(boolean condition, Supplier<? extends RuntimeException> supplier) {
        isTrue(!condition, supplier);
    }
    
    /**
     * Null and "" both count as empty, while whitespace such as " " counts as non-empty.
     */
    public static void isEmpty(String str, Supplier<? extends RuntimeException> supplier) {
        isTrue(Objects.isNull(str) || str.isEmpty(), supplier);
    }
    
    public static void notEmpty(String str, Supplier<? extends RuntimeException> supplier) {
        isTrue(Objects.nonNull(str) && !str.isEmpty(), supplier);
    }
    
    /**
     * A null collection counts as empty, the same as one with no elements.
     */
    public static void isEmpty(Collection<?> collection, Supplier<? extends RuntimeException> supplier) {
        isTrue((Objects.isNull(collection) || collection.isEmpty()), supplier);
    }
    
    public static void notEmpty(Collection<?> collection, Supplier<? extends RuntimeException> supplier) {
        isTrue((Objects.nonNull(collection) && !collection.isEmpty()), supplier);
    }
    
    /**
     * Reached only from inside the failing branch of isTrue, so a null supplier goes unnoticed
     * while conditions hold.
     */
    private static Supplier<? extends RuntimeException> mustSupplier(Supplier<? extends RuntimeException> supplier) {
        return Optional.ofNullable(supplier).orElseThrow(() -> new RuntimeException("exception supplier is null"));
    }
    
}
