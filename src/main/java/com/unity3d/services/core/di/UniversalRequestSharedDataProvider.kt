/*
 * Assembles GetAndroidUniversalRequestSharedData from five registry lookups: shared-data
 * timestamps, session and device info repositories, the limited session token use case and the
 * developer consent repository. Each invoke builds a new instance behind the
 * GetUniversalRequestSharedData interface.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetAndroidUniversalRequestSharedData
import com.unity3d.ads.core.domain.GetLimitedSessionToken
import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.GetUniversalRequestSharedData

internal class UniversalRequestSharedDataProvider(private val registry: ServicesRegistry): () -> GetUniversalRequestSharedData {
    override fun invoke(): GetUniversalRequestSharedData {
        // GetSharedDataTimestamps is passed by position, not by name, so it fills the
        // constructor's first parameter. Reordering that constructor's parameters would change
        // which one it binds to, or break the call.
        return GetAndroidUniversalRequestSharedData(
            registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)) as GetSharedDataTimestamps,
            sessionRepository =  registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            deviceInfoRepository =  registry.resolveService(ServiceKey("", DeviceInfoRepository::class)) as DeviceInfoRepository,
            getLimitedSessionToken =  registry.resolveService(ServiceKey("", GetLimitedSessionToken::class)) as GetLimitedSessionToken,
            developerConsentRepository =  registry.resolveService(ServiceKey("", DeveloperConsentRepository::class)) as DeveloperConsentRepository
        )
    }
}
