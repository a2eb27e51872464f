package com.unity3d.services.core.di

/**
 * Pairs the gateway client with the response handler that processes gateway event replies.
 */
internal class UniversalRequestEventSenderProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.UniversalRequestEventSender> {
    override fun invoke(): com.unity3d.ads.core.domain.events.UniversalRequestEventSender {
        val gatewayClient: com.unity3d.ads.gatewayclient.GatewayClient = this.registry.resolveService(ServiceKey("", com.unity3d.ads.gatewayclient.GatewayClient::class)) as com.unity3d.ads.gatewayclient.GatewayClient
        // Resolves the handler that HandleGatewayEventResponseProvider supplies.
        val handleGatewayEventResponse: com.unity3d.ads.core.domain.events.HandleGatewayEventResponse = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.HandleGatewayEventResponse::class)) as com.unity3d.ads.core.domain.events.HandleGatewayEventResponse
        return com.unity3d.ads.core.domain.events.UniversalRequestEventSender(gatewayClient, handleGatewayEventResponse)
    }
}
