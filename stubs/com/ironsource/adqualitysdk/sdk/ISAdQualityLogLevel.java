// Stand-in for the IronSource ad quality SDK's log levels, which are not served here.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel {
    DEBUG,
    WARNING
}
