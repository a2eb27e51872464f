package com.minolin.tapsdk

import org.json.JSONObject

internal class MinoLinSetUserIdentifier(
    private val userIdentifier: String
) : () -> Unit {
    override fun invoke() {
        // quote() escapes the identifier and wraps it in double quotes, making a valid JavaScript
        // string.
        MinoLin.orchestrator?.evaluateJavascript("updateCurrentUser(${JSONObject.quote(userIdentifier)})")
    }
}
