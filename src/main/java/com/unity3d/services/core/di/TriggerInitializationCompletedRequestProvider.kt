package com.unity3d.services.core.di

/**
 * Builds the initialization-completed trigger on each call, resolving every dependency from the
 * registry at that moment rather than capturing them when the provider is created.
 */
internal class TriggerInitializationCompletedRequestProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest> {
    override fun invoke(): com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest {
        val getInitializationCompletedRequest: com.unity3d.ads.core.domain.GetInitializationCompletedRequest = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetInitializationCompletedRequest::class)) as com.unity3d.ads.core.domain.GetInitializationCompletedRequest
        // The "init_req" qualifier picks the request policy for initialization traffic. An empty
        // qualifier here would resolve a different binding, or none at all.
        val getRequestPolicy: com.unity3d.ads.core.domain.GetRequestPolicy = this.registry.resolveService(ServiceKey("init_req", com.unity3d.ads.core.domain.GetRequestPolicy::class)) as com.unity3d.ads.core.domain.GetRequestPolicy
        val gatewayClient: com.unity3d.ads.gatewayclient.GatewayClient = this.registry.resolveService(ServiceKey("", com.unity3d.ads.gatewayclient.GatewayClient::class)) as com.unity3d.ads.gatewayclient.GatewayClient
        val sendDiagnosticEvent: com.unity3d.ads.core.domain.SendDiagnosticEvent = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.SendDiagnosticEvent::class)) as com.unity3d.ads.core.domain.SendDiagnosticEvent
        // The declared type is the domain interface, but the concrete Android implementation is
        // what gets returned. Argument order must match its constructor.
        return com.unity3d.ads.core.domain.TriggerAndroidInitializationCompletedRequest(getInitializationCompletedRequest, getRequestPolicy, gatewayClient, sendDiagnosticEvent)
    }
}
