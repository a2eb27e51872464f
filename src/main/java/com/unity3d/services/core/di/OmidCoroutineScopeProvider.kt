/*
 * Produces the coroutine scope used for Omid work. It resolves the SDK dispatchers, an exception
 * handler and a Job from the registry, then passes all three to the module's factory method.
 */
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Builds the Omid scope through UnityAdsModule.omidCoroutineScope instead of
 * calling a constructor directly.
 */
internal class OmidCoroutineScopeProvider(
  private val moduleInstance: UnityAdsModule,
  private val registry: ServicesRegistry
): () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        val dispatchers = registry.resolveService(ServiceKey("", ISDKDispatchers::class)) as ISDKDispatchers
        val exceptionHandler = registry.resolveService(ServiceKey("sdk", CoroutineExceptionHandler::class)) as CoroutineExceptionHandler
        // Named keys choose among several registered instances of one type. The exception handler
        // must come from the sdk key and the Job from public_job.
        val publicJob = registry.resolveService(ServiceKey("public_job", Job::class)) as Job
        return moduleInstance.omidCoroutineScope(dispatchers, exceptionHandler, publicJob)
    }
}
