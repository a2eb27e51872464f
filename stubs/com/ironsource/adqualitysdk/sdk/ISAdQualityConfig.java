// Stand-in for the IronSource ad quality SDK's settings, which are not served here.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final ISAdQualityInitListener listener;
    final ISAdQualityLogLevel logLevel;
    final boolean testMode;
    final String userId;

    private ISAdQualityConfig(Builder builder) {
        listener = builder.listener;
        logLevel = builder.logLevel;
        testMode = builder.testMode;
        userId = builder.userId;
    }

    public static class Builder {
        private ISAdQualityInitListener listener;
        private ISAdQualityLogLevel logLevel = ISAdQualityLogLevel.WARNING;
        private boolean testMode;
        private String userId;

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLogLevel(ISAdQualityLogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(this);
        }
    }
}
