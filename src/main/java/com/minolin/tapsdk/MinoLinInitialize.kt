package com.minolin.tapsdk

import android.content.Context

import com.minolin.tapsdk.callback.TRErrorCallback
import com.minolin.tapsdk.callback.TRQQDataCallback
import com.minolin.tapsdk.callback.TRRewardCallback
import com.minolin.tapsdk.callback.TRSdkReadyCallback

internal class MinoLinInitialize(
    private val apiToken: String,
    private val userIdentifier: String,
    private val context: Context,
    private val rewardCallback: TRRewardCallback,
    private val errorCallback: TRErrorCallback,
    private val sdkReadyCallback: TRSdkReadyCallback,
    private val qqDataCallback: TRQQDataCallback,
    private val initOptions: TapInitOptions
) {
    /**
     * Passes the application context on, so the SDK keeps no reference to an Activity given by the
     * caller.
     */
    suspend fun run() {
        val applicationContext = context.applicationContext
        MinoLin.initializeOnMainThread(
            apiToken,
            userIdentifier,
            applicationContext,
            rewardCallback,
            errorCallback,
            sdkReadyCallback,
            qqDataCallback,
            initOptions
        )
    }
}
