/*
 * Navigation bar settings: the show flag (TRWebViewActivity leaves the bar out only when it is 0),
 * the close and abandon items, and a color string that is passed to Color.parseColor.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRConfigurationNavBar(
    val show: Int? = null,
    @SerialName("close_nav_item")
    val closeNavItem: CloseNavItem? = null,
    @SerialName("abandon_nav_item")
    val abandonNavItem: AbandonNavItem? = null,
    @SerialName("background_color")
    val backgroundColor: String? = null
)
