/*
 * Stand-in for the crash monitor's exit kinds (com.apm.insight.ExitType); see MonitorCrash.
 */
package com.apm.insight;

public enum ExitType {
    EXCEPTION
}
