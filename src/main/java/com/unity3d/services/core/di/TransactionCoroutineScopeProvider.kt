/*
 * Obtains a CoroutineScope from the module's transactionCoroutineScope. It passes the same three
 * registry lookups as the token scope provider: the SDK dispatchers, the "sdk" exception handler
 * and the "public_job" Job. Only the module method called differs.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class TransactionCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry): () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return module.transactionCoroutineScope(
            dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            exceptionHandler = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            defaultJob = registry.resolveService(ServiceKey("public_job", Job::class)) as Job
        )
    }

}
