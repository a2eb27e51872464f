/*
 * Pins the dialog's window to the bottom-start corner and sets its height from an
 * UpdateWebViewDimensions state. The height is converted for density and stored in
 * dialogPreviousHeight. While doAnimation is set, the flag is cleared and the height animates over
 * 20 ms, so later calls set the height directly.
 */
package com.minolin.tapsdk.webview

import android.animation.ValueAnimator
import android.app.Dialog
import android.view.Gravity

import com.minolin.tapresearchkotlinsdk.R
import com.minolin.tapsdk.state.TRWebViewState

internal fun TRDialogActivity.applyWebViewDimensions(state: TRWebViewState,
                                             dialog: Dialog) {

    // Throws if the state is any other type, or if the density conversion returns null.
    val height =
        (state as TRWebViewState.UpdateWebViewDimensions).height.withDensityForCoordinates()!!
    dialogPreviousHeight = height

    val window = dialog.window
    val layoutParams = window?.attributes?.apply {
        gravity = Gravity.BOTTOM or Gravity.START
    }
    window?.attributes = layoutParams

    // animate if needed
    if (doAnimation) {
        doAnimation = false
        val animator = ValueAnimator.ofInt(layoutParams?.height ?: 0, height)
        animator.duration = 20L
        val finalParams = layoutParams
        animator.addUpdateListener {
            finalParams?.height = it.animatedValue as Int
            // Writes the parameters back on every frame so that each animated height is applied to
            // the window.
            window?.attributes = finalParams
        }
        if (layoutParams != null) {
            if (layoutParams.height == height) {
                layoutParams.windowAnimations = R.style.QuickQuestionsAnimation
            }
        }
        animator.start()

    } else {
        layoutParams?.height = height
        window?.attributes = layoutParams
    }
}
