/*
 * Layout configuration from the page, split into optional webview, navigation_bar and view
 * sections, which the activities read through null-safe chains.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TRConfiguration(
    val webview: TRConfigurationWebView? = null,
    @SerialName("navigation_bar")
    val navigationBar: TRConfigurationNavBar? = null,
    val view: TRConfigurationView? = null
)
