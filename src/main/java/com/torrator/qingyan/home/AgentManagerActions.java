/*
 * Groups static entry points for agent-manager actions. Each one takes an
 * AgentManagerDialogFragment.ShareActionListener plus action data: a JSON string, agent info
 * fields, a status with an error message, an icon, or an agent id. Declaring the class abstract
 * stops direct instantiation.
 */
package com.torrator.qingyan.home;

public abstract class AgentManagerActions {
    public static void setAgentName(AgentManagerDialogFragment.ShareActionListener l, String jsonStr) {
    }
    public static void setAgentInfo(AgentManagerDialogFragment.ShareActionListener l, String icon, String rate, String intro) {
    }
    public static void setAgentStatus(AgentManagerDialogFragment.ShareActionListener l, String status, String errorMsg) {
    }
    public static void setAgentIcon(AgentManagerDialogFragment.ShareActionListener l, String icon) {
    }
    public static void setAgentTag(AgentManagerDialogFragment.ShareActionListener l, String jsonStr) {
    }
    public static void resetAgent(AgentManagerDialogFragment.ShareActionListener l) {
    }
    public static void onAddToHomePageSuc(AgentManagerDialogFragment.ShareActionListener l, String agentId) {
    }
    public static void onRemovedFromHomePageSuc(AgentManagerDialogFragment.ShareActionListener l, String agentId) {
    }
    public static void onShareSuccess(AgentManagerDialogFragment.ShareActionListener l) {
    }
}
