/*
 * Holds a nav item's optional title and abandon modal (JSON key abandon_modal), both null when
 * absent.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AbandonNavItem(
    val title: String? = null,
    @SerialName("abandon_modal")
    val abandonModal: AbandonModal? = null
)
