/*
 * Optional user attributes for initialization, and whether earlier attributes are cleared.
 */
package com.minolin.tapsdk

data class TapInitOptions(
    val userAttributes: Map<String, Any>? = null,
    val clearPreviousAttributes: Boolean? = null
)
