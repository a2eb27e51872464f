/*
 * Commands from the page to the content activities; only UpdateWebViewDimensions carries data, a
 * height.
 */
package com.minolin.tapsdk.state

sealed class TRWebViewState {
    object CloseWebView : TRWebViewState()
    object ShowAbandonButton : TRWebViewState()
    object ShowCloseButton : TRWebViewState()
    class UpdateWebViewDimensions(val height: Float) : TRWebViewState()
}
