/*
 * Stand-in for the ByteDance APM SDK's global switches, under the package app.core.AppMonitor
 * names (app.monitor.MonitorSwitches); no registry serves that SDK. The switches are kept; the
 * monitor stand-ins report nothing.
 */
package app.monitor;

public class MonitorSwitches {
    private static volatile boolean verbose;
    private static volatile boolean debug;
    private static volatile boolean report;
    private static volatile boolean crash;
    private static volatile boolean anr;
    private static volatile boolean test;

    public static void setVerboseEnabled(boolean enabled) {
        verbose = enabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debug = enabled;
    }

    public static void setReportEnabled(boolean enabled) {
        report = enabled;
    }

    public static void setCrashEnabled(boolean enabled) {
        crash = enabled;
    }

    public static void setAnrEnabled(boolean enabled) {
        anr = enabled;
    }

    public static void setTestEnabled(boolean enabled) {
        test = enabled;
    }
}
