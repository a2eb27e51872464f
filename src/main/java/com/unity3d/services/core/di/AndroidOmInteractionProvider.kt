package com.unity3d.services.core.di

/**
 * Provides the AndroidOmInteraction binding from the open-measurement repository and the
 * diagnostic sender.
 */
internal class AndroidOmInteractionProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.om.AndroidOmInteraction> {
    override fun invoke(): com.unity3d.ads.core.domain.om.AndroidOmInteraction {
        val openMeasurementRepository: com.unity3d.ads.core.data.repository.OpenMeasurementRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.OpenMeasurementRepository::class)) as com.unity3d.ads.core.data.repository.OpenMeasurementRepository
        val sendDiagnosticEvent: com.unity3d.ads.core.domain.SendDiagnosticEvent = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.SendDiagnosticEvent::class)) as com.unity3d.ads.core.domain.SendDiagnosticEvent
        // The returned instance is AndroidOmStartSession, which is what callers resolving
        // AndroidOmInteraction receive.
        return com.unity3d.ads.core.domain.om.AndroidOmStartSession(openMeasurementRepository, sendDiagnosticEvent)
    }
}
