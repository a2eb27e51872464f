/*
 * Log levels from least to most severe; LogUtils compares them by declaration order.
 */
package com.minolin.tapsdk.state

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
