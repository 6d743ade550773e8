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
}
