/*
 * Singleton provider that needs no registry: every invocation returns a new
 * HandleGatewayAndroidEventResponse typed as HandleGatewayEventResponse.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayAndroidEventResponse
import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse

internal object HandleGatewayEventResponseProvider: () -> HandleGatewayEventResponse {
    override fun invoke(): HandleGatewayEventResponse {
        return HandleGatewayAndroidEventResponse()
    }
}
