/*
 * Serializable nav item with only a title, null when JSON omits it.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

@Serializable
data class CloseNavItem(
    val title: String? = null
)
