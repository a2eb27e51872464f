/*
 * Creates a GetDiagnosticEventRequest on each invocation. Its single dependency is the
 * GetSharedDataTimestamps instance resolved from the registry.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetSharedDataTimestamps
import com.unity3d.ads.core.domain.events.GetDiagnosticEventRequest

internal class GetDiagnosticEventRequestProvider(private val registry: ServicesRegistry): () -> GetDiagnosticEventRequest {
    override fun invoke(): GetDiagnosticEventRequest {
        val getSharedDataTimestamps = registry.resolveService(ServiceKey("", GetSharedDataTimestamps::class)) as GetSharedDataTimestamps
        return GetDiagnosticEventRequest(getSharedDataTimestamps)
    }
}
