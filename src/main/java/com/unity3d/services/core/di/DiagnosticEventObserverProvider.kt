package com.unity3d.services.core.di

/**
 * Wires the diagnostic event observer from six registry lookups, all resolved anew on each invoke.
 */
internal class DiagnosticEventObserverProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.DiagnosticEventObserver> {
    override fun invoke(): com.unity3d.ads.core.domain.events.DiagnosticEventObserver {
        val getUniversalRequestForPayLoad: com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad::class)) as com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
        val getDiagnosticEventBatchRequest: com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest::class)) as com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
        // The "default_dispatcher" qualifier selects the dispatcher the observer runs on. Changing
        // it moves that work onto another thread pool.
        val defaultDispatcher: kotlinx.coroutines.CoroutineDispatcher = this.registry.resolveService(ServiceKey("default_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher
        val diagnosticEventRepository: com.unity3d.ads.core.data.repository.DiagnosticEventRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.DiagnosticEventRepository::class)) as com.unity3d.ads.core.data.repository.DiagnosticEventRepository
        val universalRequestDataSource: com.unity3d.ads.core.data.datasource.UniversalRequestDataSource = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.datasource.UniversalRequestDataSource::class)) as com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
        val backgroundWorker: com.unity3d.ads.core.domain.work.BackgroundWorker = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.work.BackgroundWorker::class)) as com.unity3d.ads.core.domain.work.BackgroundWorker
        // Positional arguments follow the observer's constructor order. Several of them share no
        // type, so a reorder would fail to compile rather than silently swap values.
        return com.unity3d.ads.core.domain.events.DiagnosticEventObserver(getUniversalRequestForPayLoad, getDiagnosticEventBatchRequest, defaultDispatcher, diagnosticEventRepository, universalRequestDataSource, backgroundWorker)
    }
}
