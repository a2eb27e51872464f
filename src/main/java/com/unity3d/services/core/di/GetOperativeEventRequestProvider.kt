package com.unity3d.services.core.di

/**
 * Assembles the operative event request from an ID generator and three repositories: device,
 * session and campaign.
 */
internal class GetOperativeEventRequestProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetOperativeEventRequest> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetOperativeEventRequest {
        val getByteStringId: com.unity3d.ads.core.domain.GetByteStringId = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetByteStringId::class)) as com.unity3d.ads.core.domain.GetByteStringId
        val deviceInfoRepository: com.unity3d.ads.core.data.repository.DeviceInfoRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.DeviceInfoRepository::class)) as com.unity3d.ads.core.data.repository.DeviceInfoRepository
        val sessionRepository: com.unity3d.ads.core.data.repository.SessionRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.SessionRepository::class)) as com.unity3d.ads.core.data.repository.SessionRepository
        val campaignRepository: com.unity3d.ads.core.data.repository.CampaignRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.CampaignRepository::class)) as com.unity3d.ads.core.data.repository.CampaignRepository
        // The argument order is ID generator, device, session, campaign. The three repositories
        // are distinct types, so a swap would not compile.
        return com.unity3d.ads.core.domain.events.GetOperativeEventRequest(getByteStringId, deviceInfoRepository, sessionRepository, campaignRepository)
    }
}
