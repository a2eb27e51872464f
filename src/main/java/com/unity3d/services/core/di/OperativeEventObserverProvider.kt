/*
 * Wires an OperativeEventObserver from five registry services: the payload request builder, the
 * default_dispatcher dispatcher, the operative event repository, the universal request data source
 * and the background worker. It matches DiagnosticEventObserverProvider except that it has no
 * batch request builder, and it constructs a new observer on each call.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.OperativeEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.work.BackgroundWorker
import kotlinx.coroutines.CoroutineDispatcher

internal class OperativeEventObserverProvider(private val registry: ServicesRegistry): () -> OperativeEventObserver {
    override fun invoke(): OperativeEventObserver {
        val getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        // Only this lookup uses a name, so the observer gets the dispatcher registered as
        // default_dispatcher rather than any other CoroutineDispatcher.
        val defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        val operativeEventRepository = registry.resolveService(ServiceKey("", OperativeEventRepository::class)) as OperativeEventRepository
        val universalRequestDataSource = registry.resolveService(ServiceKey("", UniversalRequestDataSource::class)) as UniversalRequestDataSource
        val backgroundWorker = registry.resolveService(ServiceKey("", BackgroundWorker::class)) as BackgroundWorker
        return OperativeEventObserver(getUniversalRequestForPayLoad, defaultDispatcher, operativeEventRepository, universalRequestDataSource, backgroundWorker)
    }
}
