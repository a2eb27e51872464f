package com.unity3d.services.core.di

/**
 * Returns the Android transaction-data implementation behind the GetTransactionData type.
 */
internal class GetTransactionDataProvider(private val registry: ServicesRegistry) : kotlin.jvm.functions.Function0<com.unity3d.ads.core.domain.events.GetTransactionData> {
    override fun invoke(): com.unity3d.ads.core.domain.events.GetTransactionData {
        val getByteStringId: com.unity3d.ads.core.domain.GetByteStringId = this.registry.resolveService(ServiceKey("", com.unity3d.ads.core.domain.GetByteStringId::class)) as com.unity3d.ads.core.domain.GetByteStringId
        // The only dependency is GetByteStringId, under the empty qualifier.
        return com.unity3d.ads.core.domain.events.GetAndroidTransactionData(getByteStringId)
    }
}
