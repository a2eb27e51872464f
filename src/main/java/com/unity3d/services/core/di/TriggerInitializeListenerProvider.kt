package com.unity3d.services.core.di

/**
 * Supplies the initialize-listener trigger, bound to the main dispatcher.
 */
internal class TriggerInitializeListenerProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.TriggerInitializeListener> {
    override fun invoke(): com.unity3d.ads.core.domain.TriggerInitializeListener {
        // The "main_dispatcher" qualifier is what separates this from the default dispatcher used
        // by the event observers.
        val mainDispatcher: m9.i0_2 = this.registry.resolveService(ServiceKey("main_dispatcher", m9.i0_2::class)) as m9.i0_2
        return com.unity3d.ads.core.domain.TriggerInitializeListener(mainDispatcher)
    }
}
