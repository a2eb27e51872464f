package com.unity3d.services.core.di

/**
 * Unlike the other providers here, this one delegates construction to UnityAdsModule instead of
 * calling a constructor directly.
 */
internal class OmidCoroutineScopeProvider(
  private val moduleInstance: UnityAdsModule,
  private val registry: ServicesRegistry
) : kotlin.jvm.functions.Function0<kotlinx.coroutines.CoroutineScope> {
    override fun invoke(): kotlinx.coroutines.CoroutineScope {
        val dispatchers: com.unity3d.services.core.domain.ISDKDispatchers = this.registry.resolveService(ServiceKey("", com.unity3d.services.core.domain.ISDKDispatchers::class)) as com.unity3d.services.core.domain.ISDKDispatchers
        // The "sdk" qualifier selects the SDK's coroutine exception handler.
        val exceptionHandler: kotlinx.coroutines.CoroutineExceptionHandler = this.registry.resolveService(ServiceKey("sdk", kotlinx.coroutines.CoroutineExceptionHandler::class)) as kotlinx.coroutines.CoroutineExceptionHandler
        // The scope is parented to the "public_job" binding, so its lifetime follows that job.
        val publicJob: kotlinx.coroutines.Job = this.registry.resolveService(ServiceKey("public_job", kotlinx.coroutines.Job::class)) as kotlinx.coroutines.Job
        return this.moduleInstance.omidCoroutineScope(dispatchers, exceptionHandler, publicJob)
    }
}
