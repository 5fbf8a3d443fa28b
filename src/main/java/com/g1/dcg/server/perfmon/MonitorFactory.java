/*
 * Creates a Monitor for the given name; the Monitor constructor is package-private, so code in
 * other packages creates one here.
 */
package com.g1.dcg.server.perfmon;

public class MonitorFactory {

    public static Monitor createMonitor(String name) {
        return new Monitor(name);
    }
}
