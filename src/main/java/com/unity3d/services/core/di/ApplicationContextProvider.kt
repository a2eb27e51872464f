/*
 * Supplies the Android application Context on demand by reading it from ClientProperties each time
 * it is invoked.
 */
package com.unity3d.services.core.di

import android.content.Context
import com.unity3d.services.core.properties.ClientProperties

internal object ApplicationContextProvider: () -> Context {
    override fun invoke(): Context = ClientProperties.getApplicationContext()
}
