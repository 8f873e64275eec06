/*
 * Hands out increasing notification ids starting at 1 from one atomic counter shared across the
 * process.
 */
package cn.dalbevia.marsroom.push;

import java.util.concurrent.atomic.AtomicInteger;

public class PushIdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int nextId() {
        return counter.incrementAndGet();
    }
}
