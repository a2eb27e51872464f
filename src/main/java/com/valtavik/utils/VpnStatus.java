/*
 * Reports whether any network known to the ConnectivityManager carries the VPN transport, using
 * the current Unity activity as the context.
 */
package com.valtavik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.unity3d.player.UnityPlayer;

public abstract class VpnStatus {

    public static boolean isVpn()
    {
        Context context = UnityPlayer.currentActivity;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null)
            return false;
        // Every network is checked, not only the active one, so a VPN on any network returns true;
        // networks without capabilities are skipped.
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks){
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)){
                return true;
            }
        }
        return false;
    }
}
