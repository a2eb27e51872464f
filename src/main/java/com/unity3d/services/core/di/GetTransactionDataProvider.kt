/*
 * Returns GetAndroidTransactionData under the GetTransactionData type, built around the
 * GetByteStringId instance taken from the registry. Each call creates a new object.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetByteStringId
import com.unity3d.ads.core.domain.events.GetAndroidTransactionData
import com.unity3d.ads.core.domain.events.GetTransactionData

internal class GetTransactionDataProvider(private val registry: ServicesRegistry): () -> GetTransactionData {
    override fun invoke(): GetTransactionData {
        val getByteStringId = registry.resolveService(ServiceKey("", GetByteStringId::class)) as GetByteStringId
        return GetAndroidTransactionData(getByteStringId)
    }
}
