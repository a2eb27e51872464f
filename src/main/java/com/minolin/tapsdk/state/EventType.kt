/*
 * Two kinds of event: ordinary events and errors.
 */
package com.minolin.tapsdk.state

enum class EventType {
    EVENT,
    ERROR
}
