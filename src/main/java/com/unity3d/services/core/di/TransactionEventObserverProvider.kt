package com.unity3d.services.core.di

/**
 * Wires the transaction event observer, which, unlike the other observers, also takes a gateway
 * client, a request policy and a byte-string store.
 */
internal class TransactionEventObserverProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.TransactionEventObserver> {
    override fun invoke(): com.unity3d.ads.core.domain.events.TransactionEventObserver {
        val getUniversalRequestForPayLoad: com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad::class)) as com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
        val defaultDispatcher: kotlinx.coroutines.CoroutineDispatcher = this.registry.resolveService(ServiceKey("default_dispatcher", kotlinx.coroutines.CoroutineDispatcher::class)) as kotlinx.coroutines.CoroutineDispatcher
        val transactionEventRepository: com.unity3d.ads.core.data.repository.TransactionEventRepository = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.data.repository.TransactionEventRepository::class)) as com.unity3d.ads.core.data.repository.TransactionEventRepository
        val gatewayClient: com.unity3d.ads.gatewayclient.GatewayClient = this.registry.resolveService(ServiceKey("", com.unity3d.ads.gatewayclient.GatewayClient::class)) as com.unity3d.ads.gatewayclient.GatewayClient
        // The "other_req" qualifier selects the non-initialization request policy, in contrast to
        // "init_req" used for the initialization-completed request.
        val getRequestPolicy: com.unity3d.ads.core.domain.GetRequestPolicy = this.registry.resolveService(ServiceKey("other_req", com.unity3d.ads.core.domain.GetRequestPolicy::class)) as com.unity3d.ads.core.domain.GetRequestPolicy
        // The "iap_transaction.pb" qualifier names the specific ByteStringDataSource binding. Any
        // other qualifier would resolve a different store.
        val iapTransactionStore: com.unity3d.ads.core.data.datasource.ByteStringDataSource = this.registry.resolveService(ServiceKey("iap_transaction.pb", com.unity3d.ads.core.data.datasource.ByteStringDataSource::class)) as com.unity3d.ads.core.data.datasource.ByteStringDataSource
        return com.unity3d.ads.core.domain.events.TransactionEventObserver(getUniversalRequestForPayLoad, defaultDispatcher, transactionEventRepository, gatewayClient, getRequestPolicy, iapTransactionStore)
    }
}
