package com.unity3d.services.core.di

/**
 * Supplies the initialize-listener trigger, bound to the main dispatcher.
 */
internal class TriggerInitializeListenerProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.TriggerInitializeListener> {
    override fun invoke(): com.unity3d.ads.core.domain.TriggerInitializeListener {
        // The "main_dispatcher" qualifier is what separates this from the default dispatcher used
        // by the event observers.
        val mainDispatcher: kotlinx.coroutines.CoroutineDispatcher = this.registry.resolveService(ServiceKey("main_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher
        return com.unity3d.ads.core.domain.TriggerInitializeListener(mainDispatcher)
    }
}
