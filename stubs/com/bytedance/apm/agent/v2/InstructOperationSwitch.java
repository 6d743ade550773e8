/*
 * Stand-in for the APM agent's switches (com.bytedance.apm.agent.v2.InstructOperationSwitch);
 * no registry serves ByteDance's APM SDK, and its monitoring server can't be had. A plain stand-in: the switch is only kept.
 */
package com.bytedance.apm.agent.v2;

public class InstructOperationSwitch {
    public static boolean sPageLoadSwitch;
}
