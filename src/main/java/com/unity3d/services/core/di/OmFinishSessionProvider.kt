package com.unity3d.services.core.di

/**
 * Supplies the Android implementation for finishing open-measurement sessions.
 */
internal class OmFinishSessionProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.om.OmFinishSession> {
    override fun invoke(): com.unity3d.ads.core.domain.om.OmFinishSession {
        val openMeasurementRepository: com.unity3d.ads.core.data.repository.OpenMeasurementRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.OpenMeasurementRepository::class)) as com.unity3d.ads.core.data.repository.OpenMeasurementRepository
        val sendDiagnosticEvent: com.unity3d.ads.core.domain.SendDiagnosticEvent = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.SendDiagnosticEvent::class)) as com.unity3d.ads.core.domain.SendDiagnosticEvent
        // It shares the repository and diagnostic sender bindings with the impression and
        // interaction providers.
        return com.unity3d.ads.core.domain.om.AndroidOmFinishSession(openMeasurementRepository, sendDiagnosticEvent)
    }
}
