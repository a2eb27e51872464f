package com.minolin.tapsdk

internal class MinoLinPresentContent {

    suspend fun run () {
        val hasWebView = MinoLin.currentOfferConfiguration?.webview != null
        val isProfileQuestionnaireSurveyFormat =
            MinoLin.currentOfferConfiguration?.navigationBar?.show?.equals(0) == true
        // Uses the dialog when there is no configuration, or when it has neither a web view nor
        // navigationBar.show equal to 0.
        val isDialogActivityLaunchNeeded =
            MinoLin.currentOfferConfiguration == null || hasWebView.not() && isProfileQuestionnaireSurveyFormat.not()

        if (isDialogActivityLaunchNeeded) {
            MinoLin.startDialogActivity()
        } else {
            MinoLin.startTRWebViewActivity()
        }
    }
}
