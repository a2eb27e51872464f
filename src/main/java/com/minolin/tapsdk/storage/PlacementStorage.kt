package com.minolin.tapsdk.storage

import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement

import kotlinx.serialization.json.Json

/**
 * Keeps at most one placement per tag. A lookup for an unknown tag never returns null.
 */
object PlacementStorage {

    /**
     * Internal set of stored placements
     */
    private val placements = mutableSetOf<TRPlacement>()

    /**
     * Helper method to build the placement returned when a tag cannot be found in list.
     */
    private fun errorPlacement(tag: String): TRPlacement
     =
        TRPlacement("error-placement",
            TRError(2000, "Invalid placement tag: $tag"))

    /**
     * Remove placements with the same tag and then add this one.
     */
    fun add(placement: TRPlacement) {
        // Dropping any entry with the same tag first lets a newer placement replace an older one,
        // even when the two are not equal.
        placements.removeAll { it.tag == placement.tag }
        placements.add(placement)
    }

    /**
     * Searches our internal list for the current tag and returns the placement.
     */
    fun getPlacementByTag(tag: String): TRPlacement
     = placements.firstOrNull { it.tag == tag } ?: errorPlacement(tag)

    /**
     * Remove all placements with the same tag
     */
    fun remove(placement: TRPlacement) {
        placements.removeAll { it.tag == placement.tag }
    }

    private val json = Json {
        // Unknown JSON keys are ignored, so extra fields from the server do not make decoding
        // fail.
        ignoreUnknownKeys = true
    }

    fun decode(placementJson: String): TRPlacement
     = json.decodeFromString<TRPlacement>(placementJson)
}
