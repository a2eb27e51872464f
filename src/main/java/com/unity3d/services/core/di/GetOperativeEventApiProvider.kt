package com.unity3d.services.core.di

/**
 * Combines the operative event repository with the request builder. Both are resolved per invoke.
 */
internal class GetOperativeEventApiProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetOperativeEventApi> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetOperativeEventApi {
        val operativeEventRepository: com.unity3d.ads.core.data.repository.OperativeEventRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.OperativeEventRepository::class)) as com.unity3d.ads.core.data.repository.OperativeEventRepository
        // This resolves the binding that GetOperativeEventRequestProvider supplies, so that
        // provider has to be registered under the empty qualifier.
        val getOperativeEventRequest: com.unity3d.ads.core.domain.events.GetOperativeEventRequest = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.GetOperativeEventRequest::class)) as com.unity3d.ads.core.domain.events.GetOperativeEventRequest
        return com.unity3d.ads.core.domain.events.GetOperativeEventApi(operativeEventRepository, getOperativeEventRequest)
    }
}
