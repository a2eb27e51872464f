// Stand-ins for Unity Ads' domain use cases: the types and constructors the DI providers use.
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.core.data.datasource.WebviewConfigurationDataSource
import com.unity3d.ads.core.data.manager.SDKPropertiesManager
import com.unity3d.ads.core.data.manager.StorageManager
import com.unity3d.ads.core.data.manager.TransactionEventManager
import com.unity3d.ads.core.data.repository.AdRepository
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.data.repository.DeveloperConsentRepository
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.DiagnosticEventRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.events.EventObservers
import com.unity3d.ads.core.domain.events.GetOperativeEventApi
import com.unity3d.ads.core.domain.om.InitializeOMSDK
import com.unity3d.ads.gatewayclient.GatewayClient
import com.unity3d.services.core.configuration.ConfigurationReader
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Every class in this file only holds its constructor arguments and has no methods of its own, and
 * each interface declares no members. The Unity Ads use cases of these names do work when called,
 * while resolving one of these runs nothing.
 */
class ClearCache
class GetByteStringId
class GetInitializationCompletedRequest
class GetInitializationRequest
class GetInitializationState
class GetLimitedSessionToken
class GetSharedDataTimestamps
class GetUniversalRequestForPayLoad
class SendDiagnosticEvent
class Show

interface GetRequestPolicy
interface GetUniversalRequestSharedData
interface GetWebViewBridgeUseCase
interface HandleGatewayInitializationResponse
interface HandleGatewayUniversalResponse
interface InitializeBoldSDK
interface TriggerInitializationCompletedRequest

class GetInitRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy
class GetOtherRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy
class GetOperativeEventRequestPolicy(val sessionRepository: SessionRepository) : GetRequestPolicy
class GetCommonWebViewBridgeUseCase(val defaultDispatcher: CoroutineDispatcher) : GetWebViewBridgeUseCase
class GetLatestWebViewConfiguration(val webviewConfigurationDataSource: WebviewConfigurationDataSource)
class GetPrivacyUpdateRequest(val getUniversalRequestForPayLoad: GetUniversalRequestForPayLoad)
class TriggerInitializeListener(val mainDispatcher: CoroutineDispatcher)
class GetCachedAsset(val cacheRepository: CacheRepository, val context: Context)
class SendPrivacyUpdateRequest(val getPrivacyUpdateRequest: GetPrivacyUpdateRequest, val getRequestPolicy: GetRequestPolicy, val gatewayClient: GatewayClient)
class HandleAndroidGatewayUniversalResponse(val sessionRepository: SessionRepository, val deviceInfoRepository: DeviceInfoRepository) : HandleGatewayUniversalResponse

class TriggerAndroidInitializationCompletedRequest(
    val getInitializationCompletedRequest: GetInitializationCompletedRequest,
    val getRequestPolicy: GetRequestPolicy,
    val gatewayClient: GatewayClient,
    val sendDiagnosticEvent: SendDiagnosticEvent
) : TriggerInitializationCompletedRequest

class HandleAndroidGatewayInitializationResponse(
    val eventManager: TransactionEventManager,
    val triggerInitializationCompleted: TriggerInitializationCompletedRequest,
    val sessionRepository: SessionRepository,
    val initScope: CoroutineScope
) : HandleGatewayInitializationResponse

class GetAndroidUniversalRequestSharedData(
    val getSharedDataTimestamps: GetSharedDataTimestamps,
    val sessionRepository: SessionRepository,
    val deviceInfoRepository: DeviceInfoRepository,
    val getLimitedSessionToken: GetLimitedSessionToken,
    val developerConsentRepository: DeveloperConsentRepository
) : GetUniversalRequestSharedData

class LegacyShowUseCase(
    val mainDispatcher: CoroutineDispatcher,
    val showUseCase: Show,
    val adRepository: AdRepository,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val getOperativeEventApi: GetOperativeEventApi,
    val getInitializationState: GetInitializationState,
    val sessionRepository: SessionRepository
)

class InitializeAndroidBoldSDK(
    val defaultDispatcher: CoroutineDispatcher,
    val initializeOMSDK: InitializeOMSDK,
    val getInitializationRequest: GetInitializationRequest,
    val getRequestPolicy: GetRequestPolicy,
    val clearCache: ClearCache,
    val handleGatewayInitializationResponse: HandleGatewayInitializationResponse,
    val gatewayClient: GatewayClient,
    val sessionRepository: SessionRepository,
    val eventObservers: EventObservers,
    val triggerInitializeListener: TriggerInitializeListener,
    val sendDiagnosticEvent: SendDiagnosticEvent,
    val diagnosticEventRepository: DiagnosticEventRepository,
    val storageManager: StorageManager,
    val configurationReader: ConfigurationReader,
    val sdkPropertiesManager: SDKPropertiesManager
) : InitializeBoldSDK
