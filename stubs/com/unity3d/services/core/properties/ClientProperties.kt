// Stand-in for Unity Ads' ClientProperties: holds the application context the SDK is started with.
package com.unity3d.services.core.properties

import android.content.Context

object ClientProperties {
    private lateinit var context: Context

    @JvmStatic fun getApplicationContext(): Context = context

    @JvmStatic fun setApplicationContext(applicationContext: Context) { context = applicationContext.applicationContext }
}
