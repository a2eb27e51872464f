/*
 * View settings; TRDialogActivity uses alpha as the dim amount, and a touch-passthrough value of
 * exactly 1 lets an outside touch cancel the dialog.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRConfigurationView(
    val alpha: Float? = null,
    @SerialName("allows_touch_passthrough")
    val allowsTouchPassthrough: Int? = null
)
