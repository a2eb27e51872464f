// Stand-in for Unity Ads' UnityAdsModule: builds the SDK's coroutine scopes, each a child of the given job.
package com.unity3d.services.core.di

import com.unity3d.services.core.domain.ISDKDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class UnityAdsModule {
    fun transactionCoroutineScope(dispatchers: ISDKDispatchers, exceptionHandler: CoroutineExceptionHandler, defaultJob: Job) =
        scope("Transaction", dispatchers, exceptionHandler, defaultJob)

    fun getTokenCoroutineScope(dispatchers: ISDKDispatchers, exceptionHandler: CoroutineExceptionHandler, defaultJob: Job) =
        scope("Token", dispatchers, exceptionHandler, defaultJob)

    fun omidCoroutineScope(dispatchers: ISDKDispatchers, exceptionHandler: CoroutineExceptionHandler, defaultJob: Job) =
        scope("Omid", dispatchers, exceptionHandler, defaultJob)

    fun scope(name: String, dispatchers: ISDKDispatchers, exceptionHandler: CoroutineExceptionHandler, defaultJob: Job): CoroutineScope =
        CoroutineScope(SupervisorJob(defaultJob) + dispatchers.default + exceptionHandler + CoroutineName(name))
}
