/*
 * Builds a GetCachedAsset from the registry's CacheRepository and Context, resolving both again on
 * every invoke; a wrong registered type fails the cast at that point.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.ads.core.data.repository.CacheRepository
import com.unity3d.ads.core.domain.GetCachedAsset

internal class CachedAssetProvider(private val registry: ServicesRegistry): () -> GetCachedAsset {
    override fun invoke(): GetCachedAsset {
        return GetCachedAsset(
            cacheRepository =  registry.resolveService(ServiceKey("", CacheRepository::class)) as CacheRepository,
            context =  registry.resolveService(ServiceKey("", Context::class)) as Context
        )
    }
}
