// Stand-in for Unity Ads' ServicesRegistry and ServiceKey: services by name and class, filled at start-up
// as the SDK does (shared services once, products through the providers in this package on each resolve).
package com.unity3d.services.core.di

import android.util.Log
import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.datasource.UniversalRequestDataSource
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.*
import com.unity3d.ads.core.domain.*
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.core.domain.work.BackgroundWorker
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader
import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)

class ServicesRegistry {
    private val services = HashMap<ServiceKey, () -> Any>()

    fun resolveService(key: ServiceKey): Any = services[key]?.invoke() ?: error("No service registered for $key")

    /**
     * This stub registers an instance that was built before the call, so every shared service
     * already exists when init ends. The Unity Ads registry registers singles lazily and builds
     * each one on its first resolve.
     */
    private inline fun <reified T : Any> single(instance: T, named: String = "") { services[ServiceKey(named, T::class)] = { instance } }

    private inline fun <reified T : Any> factory(noinline provider: () -> T, named: String = "") { services[ServiceKey(named, T::class)] = provider }

    init {
        val module = UnityAdsModule()
        val dispatchers = object : ISDKDispatchers {
            override val main: CoroutineDispatcher = Dispatchers.Main
            override val default: CoroutineDispatcher = Dispatchers.Default
        }
        val exceptionHandler = CoroutineExceptionHandler { _, e -> Log.e("UnityAds", "Uncaught exception in SDK coroutine", e) }
        val publicJob = SupervisorJob()
        single<ISDKDispatchers>(dispatchers)
        single(dispatchers.main, "main_dispatcher")
        single(dispatchers.default, "default_dispatcher")
        single(exceptionHandler, "sdk")
        single<Job>(publicJob, "public_job")
        single(module.scope("Init", dispatchers, exceptionHandler, publicJob), "init_scope")
        single(ByteStringDataSource(), "iap_transaction.pb")
        single(UniversalRequestDataSource()); single(WebviewConfigurationDataSource())
        single(SDKPropertiesManager()); single(StorageManager()); single(TransactionEventManager())
        single(AdRepository()); single(CacheRepository()); single(CampaignRepository()); single(DeveloperConsentRepository())
        single(DeviceInfoRepository()); single(DiagnosticEventRepository()); single(OpenMeasurementRepository())
        single(OperativeEventRepository()); single(SessionRepository()); single(TransactionEventRepository())
        single(ClearCache()); single(GetByteStringId()); single(GetInitializationCompletedRequest()); single(GetInitializationRequest())
        single(GetInitializationState()); single(GetLimitedSessionToken()); single(GetSharedDataTimestamps())
        single(GetUniversalRequestForPayLoad()); single(SendDiagnosticEvent()); single(Show())
        single(InitializeOMSDK()); single(BackgroundWorker()); single(GatewayClient()); single(ConfigurationReader())

        factory(ApplicationContextProvider)
        factory(BoldSDKInitializerProvider(this))
        factory(CachedAssetProvider(this))
        factory(GatewayInitializationResponseHandlerProvider(this))
        factory(GatewayUniversalResponseHandlerProvider(this))
        factory(LatestWebViewConfigurationProvider(this))
        factory(LegacyShowUseCaseProvider(this))
        factory(PrivacyUpdateRequestProvider(this))
        factory(SendPrivacyUpdateRequestProvider(this))
        factory(UniversalRequestSharedDataProvider(this))
        factory(WebViewBridgeUseCaseProvider(this))
        factory(InitRequestPolicyProvider(this), "init_req")
        factory(OtherRequestPolicyProvider(this), "other_req")
        factory(OperativeEventRequestPolicyProvider(this), "operative_event_req")
        factory(TransactionCoroutineScopeProvider(module, this), "transaction_scope")
        factory(TokenCoroutineScopeProvider(module, this), "get_token_scope")
        factory(OmidCoroutineScopeProvider(module, this), "omid_scope")
        factory(AndroidOmInteractionProvider(this))
        factory(OmFinishSessionProvider(this))
        factory(OmImpressionOccurredProvider(this))
        factory(DiagnosticEventObserverProvider(this))
        factory(OperativeEventObserverProvider(this))
        factory(TransactionEventObserverProvider(this))
        factory(EventObserversProvider(this))
        factory(GetDiagnosticEventBatchRequestProvider)
        factory(GetDiagnosticEventRequestProvider(this))
        factory(GetOperativeEventApiProvider(this))
        factory(GetOperativeEventRequestProvider(this))
        factory(GetTransactionDataProvider(this))
        factory(GetTransactionRequestProvider(this))
        factory(HandleGatewayEventResponseProvider)
        factory(TriggerInitializationCompletedRequestProvider(this))
        factory(TriggerInitializeListenerProvider(this))
        factory(UniversalRequestEventSenderProvider(this))
    }
}
