/*
 * Serializable init payload read from the user_identifier and log_level keys; a key missing from
 * the JSON leaves its value null.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRInitPayload(
    @SerialName("user_identifier")
    val userIdentifier: String? = null,
    @SerialName("log_level")
    val logLevel: Int? = null
)
