/*
 * Builds an AndroidOmStartSession on each call from the open measurement repository and the
 * diagnostic event sender, both resolved from the registry. It hands the result back under the
 * AndroidOmInteraction type, so callers see only that type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmInteraction
import com.unity3d.ads.core.domain.om.AndroidOmStartSession

internal class AndroidOmInteractionProvider(private val registry: ServicesRegistry): () -> AndroidOmInteraction {
    override fun invoke(): AndroidOmInteraction {
        val openMeasurementRepository = registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
        val sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        return AndroidOmStartSession(openMeasurementRepository, sendDiagnosticEvent)
    }
}
