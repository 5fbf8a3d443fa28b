package com.g1.dcg.server.perfmon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Times the work between start() and stop() and logs it at debug under the monitor's name.
 */
public class Monitor {

    private static final Logger logger = LoggerFactory.getLogger(Monitor.class);

    private final String name;
    /**
     * Zero until start() is called. If stop() runs without start(), it logs a meaningless figure,
     * since nanoTime has no fixed origin.
     */
    private long startNanos;

    /**
     * Package-private, so code outside this package gets monitors from MonitorFactory.
     */
    Monitor(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    public void stop() {
        // Nanoseconds become fractional milliseconds; for example, 2_500_000 ns logs as 2.5 ms.
        logger.debug("{}: {} ms", name, (System.nanoTime() - startNanos) / 1_000_000.0);
    }
}
