/*
 * Produces the GetOperativeEventRequestPolicy variant of GetRequestPolicy, backed by the
 * SessionRepository resolved from the registry each time invoke runs.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.GetOperativeEventRequestPolicy
import com.unity3d.ads.core.domain.GetRequestPolicy

internal class OperativeEventRequestPolicyProvider(private val registry: ServicesRegistry): () -> GetRequestPolicy {
    override fun invoke(): GetRequestPolicy {
        return GetOperativeEventRequestPolicy(
            sessionRepository =  registry.resolveService(ServiceKey("", SessionRepository::class)) as SessionRepository
        )
    }
}
