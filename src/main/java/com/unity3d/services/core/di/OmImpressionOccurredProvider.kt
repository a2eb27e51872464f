package com.unity3d.services.core.di

/**
 * Supplies the Android implementation for open-measurement impressions.
 */
internal class OmImpressionOccurredProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.om.OmImpressionOccurred> {
    override fun invoke(): com.unity3d.ads.core.domain.om.OmImpressionOccurred {
        val openMeasurementRepository: com.unity3d.ads.core.data.repository.OpenMeasurementRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.OpenMeasurementRepository::class)) as com.unity3d.ads.core.data.repository.OpenMeasurementRepository
        val sendDiagnosticEvent: com.unity3d.ads.core.domain.SendDiagnosticEvent = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.SendDiagnosticEvent::class)) as com.unity3d.ads.core.domain.SendDiagnosticEvent
        // The concrete class is AndroidOmImpressionOccurred, returned under the
        // OmImpressionOccurred type.
        return com.unity3d.ads.core.domain.om.AndroidOmImpressionOccurred(openMeasurementRepository, sendDiagnosticEvent)
    }
}
