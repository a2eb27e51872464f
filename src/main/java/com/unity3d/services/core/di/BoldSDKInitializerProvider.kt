/*
 * Builds an InitializeAndroidBoldSDK by resolving each of its fifteen collaborators from the
 * ServicesRegistry and passing them as named arguments. Each lookup pairs a qualifier string with
 * a class in a ServiceKey. The result is then cast to the expected type, so an object of another
 * type stored under that key fails with a ClassCastException when invoke runs, not when the
 * provider is created. This class stores no result, and every invoke constructs a new
 * InitializeAndroidBoldSDK from fresh lookups.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.ClearCache
import com.unity3d.ads.core.domain.GetInitializationRequest
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.HandleGatewayInitializationResponse
import com.unity3d.ads.core.domain.InitializeAndroidBoldSDK
import com.unity3d.ads.core.domain.InitializeBoldSDK
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.ads.core.domain.TriggerInitializeListener
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Only the registry is held, not the dependencies themselves, so creating this provider resolves
 * nothing; all lookups are deferred to invoke.
 */
internal class BoldSDKInitializerProvider(private val registry: ServicesRegistry): () -> InitializeBoldSDK {
    override fun invoke(): InitializeBoldSDK {
        // The qualifiers matter here: "default_dispatcher" chooses the CoroutineDispatcher
        // binding, and "init_req" chooses which GetRequestPolicy binding the initializer uses. In
        // this package several providers produce GetRequestPolicy, so dropping the qualifier would
        // pick a different policy.
        return InitializeAndroidBoldSDK(
            defaultDispatcher =  registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher,
            initializeOMSDK =  registry.resolveService(ServiceKey("", InitializeOMSDK::class)) as InitializeOMSDK,
            getInitializationRequest =  registry.resolveService(ServiceKey("", GetInitializationRequest::class)) as GetInitializationRequest,
            getRequestPolicy =  registry.resolveService(ServiceKey("init_req", GetRequestPolicy::class)) as GetRequestPolicy,
            clearCache =  registry.resolveService(ServiceKey("", ClearCache::class)) as ClearCache,
            handleGatewayInitializationResponse =  registry.resolveService(ServiceKey("", HandleGatewayInitializationResponse::class)) as HandleGatewayInitializationResponse,
            gatewayClient =  registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient,
            sessionRepository =  registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository,
            eventObservers =  registry.resolveService(ServiceKey("", EventObservers::class)) as EventObservers,
            triggerInitializeListener =  registry.resolveService(ServiceKey("", TriggerInitializeListener::class)) as TriggerInitializeListener,
            sendDiagnosticEvent =  registry.resolveService(ServiceKey("", SendDiagnosticEvent::class)) as SendDiagnosticEvent,
            diagnosticEventRepository =  registry.resolveService(ServiceKey("", DiagnosticEventRepository::class)) as DiagnosticEventRepository,
            storageManager =  registry.resolveService(ServiceKey("", StorageManager::class)) as StorageManager,
            configurationReader =  registry.resolveService(ServiceKey("", ConfigurationReader::class)) as ConfigurationReader,
            sdkPropertiesManager =  registry.resolveService(ServiceKey("", SDKPropertiesManager::class)) as SDKPropertiesManager

        )
    }
}
