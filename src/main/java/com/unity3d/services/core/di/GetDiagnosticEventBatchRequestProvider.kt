package com.unity3d.services.core.di

/**
 * Declared as an object because the product takes no dependencies and needs no registry.
 */
internal object GetDiagnosticEventBatchRequestProvider : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest {
        return com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest()
    }
}
