package com.unity3d.services.core.di

/**
 * Wires the operative event observer. Its dependencies largely match the diagnostic observer's,
 * minus the batch-request builder.
 */
internal class OperativeEventObserverProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.OperativeEventObserver> {
    override fun invoke(): com.unity3d.ads.core.domain.events.OperativeEventObserver {
        val getUniversalRequestForPayLoad: com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad::class)) as com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
        // Shares the "default_dispatcher" binding with the diagnostic and transaction observers.
        val defaultDispatcher: kotlinx.coroutines.CoroutineDispatcher = this.registry.resolveService(ServiceKey("default_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher
        val operativeEventRepository: com.unity3d.ads.core.data.repository.OperativeEventRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.OperativeEventRepository::class)) as com.unity3d.ads.core.data.repository.OperativeEventRepository
        val universalRequestDataSource: com.unity3d.ads.core.data.datasource.UniversalRequestDataSource = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.datasource.UniversalRequestDataSource::class)) as com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
        val backgroundWorker: com.unity3d.ads.core.domain.work.BackgroundWorker = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.work.BackgroundWorker::class)) as com.unity3d.ads.core.domain.work.BackgroundWorker
        // Positional arguments must follow the OperativeEventObserver constructor order.
        return com.unity3d.ads.core.domain.events.OperativeEventObserver(getUniversalRequestForPayLoad, defaultDispatcher, operativeEventRepository, universalRequestDataSource, backgroundWorker)
    }
}
