package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import m9.k0
import m9.x1_2

/**
 * Builds the transaction scope from registry services; every dependency is resolved on each
 * invoke.
 */
internal class TransactionCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry): () -> k0 {
    override fun invoke(): k0 {
        // The "sdk" exception handler and "public_job" parent job must already be registered, or
        // the cast fails.
        return module.transactionCoroutineScope(
            dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            exceptionHandler = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            defaultJob = registry.resolveService(ServiceKey("public_job", x1_2::class)) as x1_2
        )
    }

}
