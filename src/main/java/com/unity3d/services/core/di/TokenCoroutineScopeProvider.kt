package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import m9.k0
import m9.x1_2

/**
 * Builds the token scope with the same dispatchers, handler and parent job as the transaction
 * scope.
 */
internal class TokenCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry): () -> k0 {
    override fun invoke(): k0 {
        // It differs only by calling getTokenCoroutineScope on the module instead of
        // transactionCoroutineScope.
        return module.getTokenCoroutineScope(
            dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            exceptionHandler = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            defaultJob = registry.resolveService(ServiceKey("public_job", x1_2::class)) as x1_2
        )
    }

}
