/*
 * Stages of SDK initialization, from not started through success or failure.
 */
package com.minolin.tapsdk.state

enum class SdkState {
    not_started_yet,
    initializing,
    initialized,
    initialization_failed
}
