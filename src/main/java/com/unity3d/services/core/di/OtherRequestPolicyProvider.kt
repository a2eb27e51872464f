/*
 * Produces the GetOtherRequestPolicy variant of GetRequestPolicy, backed by the SessionRepository
 * resolved from the registry on every invoke.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOtherRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class OtherRequestPolicyProvider(private val registry: ServicesRegistry): () -> GetRequestPolicy {
    override fun invoke(): GetRequestPolicy {
        return GetOtherRequestPolicy(
            sessionRepository =  registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
