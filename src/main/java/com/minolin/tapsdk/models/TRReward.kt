/*
 * Serializable class with no properties, so it serializes as an empty JSON object.
 */
package com.minolin.tapsdk.models

import kotlinx.serialization.Serializable

@Serializable
class TRReward
