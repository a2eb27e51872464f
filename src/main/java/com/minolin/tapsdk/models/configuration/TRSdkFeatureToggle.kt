/*
 * Holds a named SDK feature toggle decoded from JSON, where a missing is_enabled key leaves the
 * toggle enabled.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRSdkFeatureToggle(
    val name: String? = null,
    @SerialName("is_enabled") var isEnabled: Boolean = true
)
