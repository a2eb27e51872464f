// Stand-in for Unity Ads' ISDKDispatchers: the dispatchers the SDK runs its work on.
package com.unity3d.services.core.domain

import kotlinx.coroutines.CoroutineDispatcher

interface ISDKDispatchers {
    val main: CoroutineDispatcher
    val default: CoroutineDispatcher
}
