/*
 * Creates an AndroidOmImpressionOccurred from the open measurement repository and the diagnostic
 * event sender found in the registry, and returns it as OmImpressionOccurred.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.OpenMeasurementRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.om.AndroidOmImpressionOccurred
import com.unity3d.ads.core.domain.om.OmImpressionOccurred

internal class OmImpressionOccurredProvider(private val registry: ServicesRegistry): () -> OmImpressionOccurred {
    override fun invoke(): OmImpressionOccurred {
        val openMeasurementRepository = registry.resolveService(ServiceKey("", OpenMeasurementRepository::class)) as OpenMeasurementRepository
        val sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent
        // A new instance is made per invocation. The two services it receives are whatever the
        // registry hands back for their keys.
        return AndroidOmImpressionOccurred(openMeasurementRepository, sendDiagnosticEvent)
    }
}
