package com.unity3d.services.core.di

/**
 * Provides the common transaction-request builder, which is backed by device info alone.
 */
internal class GetTransactionRequestProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetTransactionRequest> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetTransactionRequest {
        val deviceInfoRepository: com.unity3d.ads.core.data.repository.DeviceInfoRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.DeviceInfoRepository::class)) as com.unity3d.ads.core.data.repository.DeviceInfoRepository
        // The concrete class is GetCommonTransactionRequest, exposed under the
        // GetTransactionRequest key.
        return com.unity3d.ads.core.domain.events.GetCommonTransactionRequest(deviceInfoRepository)
    }
}
