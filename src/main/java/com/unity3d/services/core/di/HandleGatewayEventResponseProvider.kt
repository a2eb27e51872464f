package com.unity3d.services.core.di

/**
 * An object with no dependencies. It returns the Android gateway event response handler.
 */
internal object HandleGatewayEventResponseProvider : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.HandleGatewayEventResponse> {
    override fun invoke(): com.unity3d.ads.core.domain.events.HandleGatewayEventResponse {
        return com.unity3d.ads.core.domain.events.HandleGatewayAndroidEventResponse()
    }
}
