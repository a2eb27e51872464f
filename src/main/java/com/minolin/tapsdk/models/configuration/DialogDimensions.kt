/*
 * Dialog height for serialization; it has no default, so JSON must supply it.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

@Serializable
data class DialogDimensions(
    val height: Float
)
