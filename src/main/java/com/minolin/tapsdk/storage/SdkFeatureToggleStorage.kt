/*
 * Keeps an in-memory set of named feature toggles, starting with one toggle that is enabled by
 * default. update merges new values into the set by name, and isEnabled reads them back. decode
 * parses a JSON array of toggles, ignoring unknown keys, but does not store them.
 */
package com.minolin.tapsdk.storage

import com.minolin.tapsdk.models.configuration.TRSdkFeatureToggle
import com.minolin.tapsdk.utils.LogUtils

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object SdkFeatureToggleStorage {

    private const val LOG_TAG = "SdkFeatureToggles"

    private val toggles = mutableSetOf<TRSdkFeatureToggle>()

    init {
        //default values here
        toggles.add(TRSdkFeatureToggle(name = "retry_last_callback_on_restart", isEnabled = true))
    }


    fun update(newToggle: TRSdkFeatureToggle) {
        LogUtils.internal(LOG_TAG, "Updating toggle: $newToggle")
        val oldToggle = toggles.find { it.name == newToggle.name }
        if (oldToggle != null) {
            // Changes the stored instance in place, so updating a name that is already present
            // never adds a duplicate entry.
            oldToggle.isEnabled = newToggle.isEnabled
        } else {
            toggles.add(newToggle)
        }

    }

    fun isEnabled(name: String) : Boolean {
         // A name that is not in the set reads as disabled.
         return toggles.find { it.name == name }?.isEnabled ?: false
    }

    private val json = Json {
        ignoreUnknownKeys = true
    }

    fun decode(toggleJson : String) : List<TRSdkFeatureToggle> {
        return  json.decodeFromString(ListSerializer(TRSdkFeatureToggle.serializer()), toggleJson)
    }
}
