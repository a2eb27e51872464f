/*
 * Builds the AndroidOmFinishSession implementation of OmFinishSession on each call. It resolves
 * the open measurement repository and the diagnostic event sender from the registry, the same pair
 * of services the start-session and impression providers use; only the constructed class differs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmFinishSession
import com.unity3d.ads.core.domain.om.OmFinishSession

internal class OmFinishSessionProvider(private val registry: ServicesRegistry): () -> OmFinishSession {
    override fun invoke(): OmFinishSession {
        val openMeasurementRepository = registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
        val sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        return AndroidOmFinishSession(openMeasurementRepository, sendDiagnosticEvent)
    }
}
