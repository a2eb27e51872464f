/*
 * Single-method interface that receives a quick question payload as a nullable JSON object.
 */
package com.minolin.tapsdk.callback

import kotlinx.serialization.json.JsonObject

fun interface TRQQDataCallback {
    fun onQuickQuestionDataReceived(payload: JsonObject?)
}
