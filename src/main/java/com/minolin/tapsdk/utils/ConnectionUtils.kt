/*
 * Reads connectivity and telephony system services to report whether the active network offers
 * internet, which transport it uses, and the mobile operator's name. Every method catches
 * Throwable and falls back to a fixed value instead of throwing.
 */
package com.minolin.tapsdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

internal object ConnectionUtils {

    /**
     * True only when there is an active network whose capabilities include
     * NET_CAPABILITY_INTERNET. No active network, null capabilities or any exception give false.
     */
    internal fun isOnline(context: Context): Boolean {
        try {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = connMgr.getNetworkCapabilities(connMgr.activeNetwork)
            if (null != capabilities) {
                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true
                }
            }
        } catch (t: Throwable) {
        }
        return false
    }

    fun getConnectionType(context: Context): String {
        return try {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // "na1" means there is no active network, and "na2" means its capabilities could not
            // be read. An exception yields an empty string.
            val activeNetwork = connMgr.activeNetwork ?: return "na1"
            val networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork)
                    ?: return "na2"
            // Transports are checked in this order, so a network reporting both Wi-Fi and cellular
            // is labeled "wifi". One with none of the three is "unknown".
            when {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "unknown"
            }
        } catch (t: Throwable) {
            ""
        }
    }

    /**
     * Returns an empty string when the telephony service is missing, reports no operator, or the
     * lookup throws.
     */
    internal fun getMobileCarrierName(context: Context): String {
        var name = ""
        try {
            val telMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val operatorName = telMgr?.networkOperatorName
            if (operatorName != null) {
                name = operatorName
            }
        } catch (t: Throwable) {
        }
        return name
    }

}
