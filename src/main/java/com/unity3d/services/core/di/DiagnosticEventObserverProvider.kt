/*
 * Assembles a DiagnosticEventObserver when invoked by pulling its six collaborators out of the
 * shared ServicesRegistry and passing them straight to the constructor. Each invoke builds a new
 * observer. Whether the collaborators are shared between observers depends on what the registry
 * returns for each key.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.GetDiagnosticEventBatchRequest
import com.unity3d.ads.core.domain.work.BackgroundWorker
import kotlinx.coroutines.CoroutineDispatcher

internal class DiagnosticEventObserverProvider(private val registry: ServicesRegistry): () -> DiagnosticEventObserver {
    override fun invoke(): DiagnosticEventObserver {
        val getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        val getDiagnosticEventBatchRequest = registry.resolveService(ServiceKey("", GetDiagnosticEventBatchRequest::class)) as GetDiagnosticEventBatchRequest
        // The dispatcher is looked up under the name default_dispatcher, which selects that
        // particular registered CoroutineDispatcher over others such as main_dispatcher. Changing
        // the name changes which dispatcher the observer gets.
        val defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        val diagnosticEventRepository = registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)) as DiagnosticEventRepository
        val universalRequestDataSource = registry.resolveService(ServiceKey("", UniversalRequestDataSource::class)) as UniversalRequestDataSource
        val backgroundWorker = registry.resolveService(ServiceKey("", BackgroundWorker::class)) as BackgroundWorker
        // Arguments are positional and must follow the constructor's parameter order.
        return DiagnosticEventObserver(getUniversalRequestForPayLoad, getDiagnosticEventBatchRequest, defaultDispatcher, diagnosticEventRepository, universalRequestDataSource, backgroundWorker)
    }
}
