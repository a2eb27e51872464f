/*
 * Builds a TransactionEventObserver from the payload request builder, the default dispatcher, the
 * transaction event repository, the gateway client, a request policy and a byte string store.
 * Three of these lookups use names, and those names decide which of several registrations of the
 * same type the observer receives.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.ByteStringDataSource
import com.unity3d.ads.core.data.repository.TransactionEventRepository
import com.unity3d.ads.core.domain.GetRequestPolicy
import com.unity3d.ads.core.domain.GetUniversalRequestForPayLoad
import com.unity3d.ads.core.domain.events.TransactionEventObserver
import com.unity3d.ads.gatewayclient.GatewayClient
import kotlinx.coroutines.CoroutineDispatcher

internal class TransactionEventObserverProvider(private val registry: ServicesRegistry): () -> TransactionEventObserver {
    override fun invoke(): TransactionEventObserver {
        val getUniversalRequestForPayLoad = registry.resolveService(ServiceKey("", GetUniversalRequestForPayLoad::class)) as GetUniversalRequestForPayLoad
        val defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", CoroutineDispatcher::class)) as CoroutineDispatcher
        val transactionEventRepository = registry.resolveService(ServiceKey("", TransactionEventRepository::class)) as TransactionEventRepository
        val gatewayClient = registry.resolveService(ServiceKey("", GatewayClient::class)) as GatewayClient
        // The policy comes from the other_req key, whereas
        // TriggerInitializationCompletedRequestProvider uses init_req. This observer and the
        // initialization request may therefore get different policies.
        val getRequestPolicy = registry.resolveService(ServiceKey("other_req", GetRequestPolicy::class)) as GetRequestPolicy
        // The ByteStringDataSource is chosen by the key name iap_transaction.pb.
        val iapTransactionStore = registry.resolveService(ServiceKey("iap_transaction.pb", ByteStringDataSource::class)) as ByteStringDataSource
        return TransactionEventObserver(getUniversalRequestForPayLoad, defaultDispatcher, transactionEventRepository, gatewayClient, getRequestPolicy, iapTransactionStore)
    }
}
