/*
 * Serializable placement holding an optional tag and an optional TRError.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

@Serializable
data class TRPlacement(
    val tag: String? = null,
    val error: TRError? = null
)
