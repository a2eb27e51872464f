/*
 * Assembles a TriggerAndroidInitializationCompletedRequest and returns it as
 * TriggerInitializationCompletedRequest. Its request builder, request policy, gateway client and
 * diagnostic event sender are all resolved from the registry on each invocation.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetInitializationCompletedRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerAndroidInitializationCompletedRequest
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import com.unity3d.ads.gatewayclient.GatewayClient

internal class TriggerInitializationCompletedRequestProvider(private val registry: ServicesRegistry): () -> TriggerInitializationCompletedRequest {
    override fun invoke(): TriggerInitializationCompletedRequest {
        val getInitializationCompletedRequest = registry.resolveService(ServiceKey("", GetInitializationCompletedRequest::class)) as GetInitializationCompletedRequest
        // The policy is resolved under init_req, while TransactionEventObserverProvider asks for
        // other_req. The two lookups can therefore yield separate GetRequestPolicy instances for
        // initialization and transaction traffic.
        val getRequestPolicy = registry.resolveService(ServiceKey("init_req", GetRequestPolicy::class)) as GetRequestPolicy
        val gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
        val sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        return TriggerAndroidInitializationCompletedRequest(getInitializationCompletedRequest, getRequestPolicy, gatewayClient, sendDiagnosticEvent)
    }
}
