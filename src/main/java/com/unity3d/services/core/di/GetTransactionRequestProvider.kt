/*
 * Supplies GetCommonTransactionRequest as the GetTransactionRequest that callers use. It is
 * constructed on each invocation with the DeviceInfoRepository resolved from the registry, its
 * only dependency.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.domain.events.GetCommonTransactionRequest
import com.unity3d.ads.core.domain.events.GetTransactionRequest

internal class GetTransactionRequestProvider(private val registry: ServicesRegistry): () -> GetTransactionRequest {
    override fun invoke(): GetTransactionRequest {
        val deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository
        return GetCommonTransactionRequest(deviceInfoRepository)
    }
}
