/*
 * Builds a UniversalRequestEventSender from the gateway client and the HandleGatewayEventResponse
 * service in the registry. HandleGatewayEventResponseProvider in this package creates a
 * HandleGatewayAndroidEventResponse of that type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
import com.unity3d.ads.core.domain.events.UniversalRequestEventSender
import com.unity3d.ads.gatewayclient.GatewayClient

internal class UniversalRequestEventSenderProvider(private val registry: ServicesRegistry): () -> UniversalRequestEventSender {
    override fun invoke(): UniversalRequestEventSender {
        val gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
        val handleGatewayEventResponse = registry.resolveService(ServiceKey("", HandleGatewayEventResponse::class)) as HandleGatewayEventResponse
        return UniversalRequestEventSender(gatewayClient, handleGatewayEventResponse)
    }
}
