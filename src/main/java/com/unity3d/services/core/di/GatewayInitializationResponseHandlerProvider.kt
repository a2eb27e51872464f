/*
 * Assembles HandleAndroidGatewayInitializationResponse from four registry lookups: a
 * TransactionEventManager, the TriggerInitializationCompletedRequest use case, the
 * SessionRepository and a CoroutineScope. The scope is taken under the "init_scope" qualifier, so
 * the handler gets the CoroutineScope registered under that name rather than some other scope.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.HandleAndroidGatewayInitializationResponse
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.TriggerInitializationCompletedRequest
import kotlinx.coroutines.CoroutineScope

/**
 * Lookups happen inside invoke, so the four dependencies only need to be registered before the
 * first invoke, not before this provider is constructed.
 */
internal class GatewayInitializationResponseHandlerProvider(private val registry: ServicesRegistry): () -> HandleGatewayInitializationResponse {
    override fun invoke(): HandleGatewayInitializationResponse {
        return HandleAndroidGatewayInitializationResponse(
            eventManager =  registry.resolveService(ServiceKey("", TransactionEventManager::class)) as TransactionEventManager,
            triggerInitializationCompleted = registry.resolveService(ServiceKey("", TriggerInitializationCompletedRequest::class)) as TriggerInitializationCompletedRequest,
            sessionRepository =  registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            initScope = registry.resolveService(ServiceKey("init_scope", CoroutineScope::class)) as CoroutineScope
        )
    }
}
