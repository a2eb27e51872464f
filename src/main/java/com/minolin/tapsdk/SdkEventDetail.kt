/*
 * Holds an optional message and class name describing one SDK event.
 */
package com.minolin.tapsdk

data class SdkEventDetail(
    val message: String? = null,
    val className: String? = null
)
