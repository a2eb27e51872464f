/*
 * Produces a GetOperativeEventRequest wired to an id generator, device information, session state
 * and campaign data, all four looked up in the registry by type when invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.CampaignRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.GetOperativeEventRequest

internal class GetOperativeEventRequestProvider(private val registry: ServicesRegistry): () -> GetOperativeEventRequest {
    override fun invoke(): GetOperativeEventRequest {
        val getByteStringId = registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId
        val deviceInfoRepository = registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository
        val sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        val campaignRepository = registry.resolveService(ServiceKey("", CampaignRepository::class)) as CampaignRepository
        // The four dependencies are passed positionally in constructor order. Because each has a
        // different type, swapping two would fail to compile.
        return GetOperativeEventRequest(getByteStringId, deviceInfoRepository, sessionRepository, campaignRepository)
    }
}
