package com.unity3d.services.core.di

/**
 * Unlike the other providers here, this one delegates construction to UnityAdsModule instead of
 * calling a constructor directly.
 */
internal class OmidCoroutineScopeProvider(
  private val moduleInstance: UnityAdsModule,
  private val registry: ServicesRegistry
) : kotlin.jvm.functions.Function0<m9.k0> {
    override fun invoke(): m9.k0 {
        val dispatchers: com.unity3d.services.core.domain.ISDKDispatchers = this.registry.resolveService(ServiceKey("", com.unity3d.services.core.domain.ISDKDispatchers::class)) as com.unity3d.services.core.domain.ISDKDispatchers
        // The "sdk" qualifier selects the SDK's coroutine exception handler.
        val exceptionHandler: kotlinx.coroutines.CoroutineExceptionHandler = this.registry.resolveService(ServiceKey("sdk", kotlinx.coroutines.CoroutineExceptionHandler::class)) as kotlinx.coroutines.CoroutineExceptionHandler
        // The scope is parented to the "public_job" binding, so its lifetime follows that job.
        val publicJob: m9.x1_2 = this.registry.resolveService(ServiceKey("public_job", m9.x1_2::class)) as m9.x1_2
        return this.moduleInstance.omidCoroutineScope(dispatchers, exceptionHandler, publicJob)
    }
}
