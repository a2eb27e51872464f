/*
 * Builds a GetOperativeEventApi from the operative event repository and the
 * GetOperativeEventRequest builder, both resolved from the registry.
 * GetOperativeEventRequestProvider in this package is the provider shown that creates such a
 * builder.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class GetOperativeEventApiProvider(private val registry: ServicesRegistry): () -> GetOperativeEventApi {
    override fun invoke(): GetOperativeEventApi {
        val operativeEventRepository = registry.resolveService(ServiceKey("", OperativeEventRepository::class)) as OperativeEventRepository
        val getOperativeEventRequest = registry.resolveService(ServiceKey("", GetOperativeEventRequest::class)) as GetOperativeEventRequest
        return GetOperativeEventApi(operativeEventRepository, getOperativeEventRequest)
    }
}
