/*
 * Stand-in for ApmInsight's start settings (com.bytedance.apm.insight.ApmInsightInitConfig); see
 * ApmInsight. Only the members the app calls; the monitor switches are taken and dropped.
 */
package com.bytedance.apm.insight;

public class ApmInsightInitConfig {
    public final String aid;
    public final String token;
    public final String channel;

    ApmInsightInitConfig(Builder builder) {
        this.aid = builder.aid;
        this.token = builder.token;
        this.channel = builder.channel;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String aid;
        private String token;
        private String channel;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder detectActivityLeak(IActivityLeakListener listener) {
            return this;
        }

        public Builder setDynamicParams(IDynamicParams params) {
            return this;
        }

        public Builder blockDetect(boolean enable) {
            return this;
        }

        public Builder seriousBlockDetect(boolean enable) {
            return this;
        }

        public Builder fpsMonitor(boolean enable) {
            return this;
        }

        public Builder enableHybridMonitor(boolean enable) {
            return this;
        }

        public Builder memoryMonitor(boolean enable) {
            return this;
        }

        public Builder batteryMonitor(boolean enable) {
            return this;
        }

        public Builder debugMode(boolean enable) {
            return this;
        }

        public Builder enableLogRecovery(boolean enable) {
            return this;
        }

        public Builder cpuMonitor(boolean enable) {
            return this;
        }

        public Builder diskMonitor(boolean enable) {
            return this;
        }

        public Builder trafficMonitor(boolean enable) {
            return this;
        }

        public Builder operateMonitor(boolean enable) {
            return this;
        }

        public Builder startMonitor(boolean enable) {
            return this;
        }

        public Builder pageMonitor(boolean enable) {
            return this;
        }

        public Builder netMonitor(boolean enable) {
            return this;
        }

        public Builder enableAPMPlusLocalLog(boolean enable) {
            return this;
        }

        public ApmInsightInitConfig build() {
            return new ApmInsightInitConfig(this);
        }
    }
}
