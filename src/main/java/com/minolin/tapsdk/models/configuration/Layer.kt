/*
 * Serializable class with no properties, so it carries no data of its own.
 */
package com.minolin.tapsdk.models.configuration

import kotlinx.serialization.Serializable

@Serializable
class Layer
