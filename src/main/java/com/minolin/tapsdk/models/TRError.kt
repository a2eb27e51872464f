/*
 * Serializable error with an integer code, which defaults to 0, and an optional description.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

@Serializable
data class TRError(
    val code: Int = 0,
    val description: String? = null
)
