/*
 * Serializable wrapper around an optional raw JSON object payload.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class QuickQuestion(
    val payload: JsonObject? = null
)
