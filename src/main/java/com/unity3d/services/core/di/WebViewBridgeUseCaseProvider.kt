package com.unity3d.services.core.di

import com.unity3d.ads.core.domain.GetCommonWebViewBridgeUseCase
import com.unity3d.ads.core.domain.GetWebViewBridgeUseCase
import m9.i0_2

/**
 * Creates the WebView bridge use case bound to the registry's default dispatcher.
 */
internal class WebViewBridgeUseCaseProvider(private val registry: ServicesRegistry): () -> GetWebViewBridgeUseCase {
    override fun invoke(): GetWebViewBridgeUseCase {
        return GetCommonWebViewBridgeUseCase(
            defaultDispatcher = registry.resolveService(ServiceKey("default_dispatcher", i0_2::class)) as i0_2
        )
    }
}
