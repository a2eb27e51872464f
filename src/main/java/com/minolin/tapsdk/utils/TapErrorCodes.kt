/*
 * Error codes 1001 to 1006, each paired with a description that errorMessage returns unchanged;
 * TRDialogActivity builds a TRError from the code and that message.
 */
package com.minolin.tapsdk.utils

enum class TapErrorCodes(val code: Int, val description: String) {
    NOT_INITIALIZED(1001, "SDK not initialized"),
    NETWORK_ERROR(1002, "No internet connection"),
    MISSING_USER_IDENTIFIER(1003, "User identifier is missing"),
    INITIALIZATION_TIMEOUT(1004, "SDK initialization timed out"),
    MISSING_ATTRIBUTE(1005, "Content configuration is missing a required attribute"),
    SERVICE_UNAVAILABLE(1006, "Service unavailable");

    fun errorMessage(): String = description
}
