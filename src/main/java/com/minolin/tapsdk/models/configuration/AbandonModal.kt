/*
 * Text of the abandon prompt: its message and the titles of its confirming and dismissing buttons,
 * read from snake_case JSON keys.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AbandonModal(
    val message: String? = null,
    @SerialName("action_title")
    val actionTitle: String? = null,
    @SerialName("dismiss_title")
    val dismissTitle: String? = null
)
