/*
 * Creates a TriggerInitializeListener bound to the dispatcher registered as main_dispatcher, which
 * is resolved from the registry each time this provider is invoked.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.TriggerInitializeListener
import kotlinx.coroutines.CoroutineDispatcher

internal class TriggerInitializeListenerProvider(private val registry: ServicesRegistry): () -> TriggerInitializeListener {
    override fun invoke(): TriggerInitializeListener {
        val mainDispatcher = registry.resolveService(ServiceKey("main_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        return TriggerInitializeListener(mainDispatcher)
    }
}
