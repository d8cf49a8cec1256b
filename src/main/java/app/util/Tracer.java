/*
 * Starts are kept in one shared map, keyed by the thread id joined with the name. d must therefore
 * run on the thread that called i.
 */
package app.util;

import com.drarezo.log.MLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times a section of work: i(name) starts it, d(name) logs how long it took.
 */
public final class Tracer {

    private static final Tracer INSTANCE = new Tracer();

    private final Map<String, Long> started = new ConcurrentHashMap<>();

    public static Tracer getInstance() {
        return INSTANCE;
    }

    public void i(String name) {
        started.put(Thread.currentThread().getId() + name, System.nanoTime());
    }

    public void d(String name) {
        Long start = started.remove(Thread.currentThread().getId() + name);
        if (start != null) {
            // Nanoseconds divided by 1,000,000 give whole milliseconds: 2,500,000 ns logs as 2 ms.
            MLog.d("trace", name + " took " + (System.nanoTime() - start) / 1_000_000 + " ms");
        }
    }
}
