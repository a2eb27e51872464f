/*
 * Serializable holder of one optional placement tag, read from the JSON key placement_tag.
 */
package com.minolin.tapsdk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecurityHash(
    @SerialName("placement_tag")
    val placementTag: String? = null
)
