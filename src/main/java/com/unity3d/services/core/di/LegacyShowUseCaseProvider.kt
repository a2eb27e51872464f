/*
 * Assembles LegacyShowUseCase from seven registry lookups: the main dispatcher, the Show use case,
 * the ad repository, diagnostic event sending, the operative event API, initialization state and
 * the session repository. The provider keeps no state, so each invoke yields a new
 * LegacyShowUseCase built from whatever the registry currently returns for those keys.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetInitializationState
import com.unity3d.ads.core.domain.LegacyShowUseCase
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.Show
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import kotlinx.coroutines.CoroutineDispatcher

internal class LegacyShowUseCaseProvider(private val registry: ServicesRegistry): () -> LegacyShowUseCase {
    override fun invoke(): LegacyShowUseCase {
        // The dispatcher comes from the "main_dispatcher" qualifier, not "default_dispatcher" as
        // in other providers here, so this use case receives the dispatcher registered under that
        // name.
        return LegacyShowUseCase(
            mainDispatcher = registry.resolveService(ServiceKey("main_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher,
            showUseCase = registry.resolveService(ServiceKey("", Show::class)) as Show,
            adRepository = registry.resolveService(ServiceKey("", AdRepository::class)) as AdRepository,
            sendDiagnosticEvent = registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            getOperativeEventApi = registry.resolveService(ServiceKey("", GetOperativeEventApi::class)) as GetOperativeEventApi,
            getInitializationState = registry.resolveService(ServiceKey("", GetInitializationState::class)) as GetInitializationState,
            sessionRepository = registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            )
    }

}
