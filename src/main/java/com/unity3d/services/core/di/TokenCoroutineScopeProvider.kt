/*
 * Obtains a CoroutineScope by delegating to the module's getTokenCoroutineScope. It passes the SDK
 * dispatchers, the exception handler registered under "sdk" and the Job registered under
 * "public_job". How these are combined into the scope is decided by the module, not here.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class TokenCoroutineScopeProvider(private val module: UnityAdsModule, private val registry: ServicesRegistry): () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return module.getTokenCoroutineScope(
            dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers,
            exceptionHandler = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler,
            defaultJob = registry.resolveService(ServiceKey("public_job", Job::class)) as Job
        )
    }

}
