/*
 * Groups the operative, diagnostic and transaction event observers into one EventObservers holder.
 * Each observer is resolved from the registry by its type, so whoever invokes this provider
 * receives all three together.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.events.DiagnosticEventObserver
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.OperativeEventObserver
import com.unity3d.ads.core.domain.events.TransactionEventObserver

internal class EventObserversProvider(private val registry: ServicesRegistry): () -> EventObservers {
    override fun invoke(): EventObservers {
        val operativeEventObserver = registry.resolveService(ServiceKey("", OperativeEventObserver::class)) as OperativeEventObserver
        val diagnosticEventObserver = registry.resolveService(ServiceKey("", DiagnosticEventObserver::class)) as DiagnosticEventObserver
        val transactionEventObserver = registry.resolveService(ServiceKey("", TransactionEventObserver::class)) as TransactionEventObserver
        // Each `as` cast throws ClassCastException if the registry returns an object of another
        // type, so a wrong registration fails here.
        return EventObservers(operativeEventObserver, diagnosticEventObserver, transactionEventObserver)
    }
}
