package com.unity3d.services.core.di

/**
 * Groups the operative, diagnostic and transaction observers into one EventObservers value, each
 * resolved through its own registry binding.
 */
internal class EventObserversProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.EventObservers> {
    override fun invoke(): com.unity3d.ads.core.domain.events.EventObservers {
        val operativeEventObserver: com.unity3d.ads.core.domain.events.OperativeEventObserver = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.OperativeEventObserver::class)) as com.unity3d.ads.core.domain.events.OperativeEventObserver
        val diagnosticEventObserver: com.unity3d.ads.core.domain.events.DiagnosticEventObserver = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.DiagnosticEventObserver::class)) as com.unity3d.ads.core.domain.events.DiagnosticEventObserver
        val transactionEventObserver: com.unity3d.ads.core.domain.events.TransactionEventObserver = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.events.TransactionEventObserver::class)) as com.unity3d.ads.core.domain.events.TransactionEventObserver
        // The argument order is operative, diagnostic, transaction, matching the constructor.
        return com.unity3d.ads.core.domain.events.EventObservers(operativeEventObserver, diagnosticEventObserver, transactionEventObserver)
    }
}
