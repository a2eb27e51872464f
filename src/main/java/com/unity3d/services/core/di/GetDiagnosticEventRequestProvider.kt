package com.unity3d.services.core.di

/**
 * Builds the diagnostic event request from shared-data timestamps.
 */
internal class GetDiagnosticEventRequestProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest {
        // The timestamps source is resolved under the empty qualifier.
        val getSharedDataTimestamps: com.unity3d.ads.core.domain.GetSharedDataTimestamps = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetSharedDataTimestamps::class)) as com.unity3d.ads.core.domain.GetSharedDataTimestamps
        return com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest(getSharedDataTimestamps)
    }
}
