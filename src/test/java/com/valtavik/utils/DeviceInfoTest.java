/*
 * Groups device-level helpers, each checked against Robolectric's simulated services after
 * MainActivity is set up. They are PlayerPrefs storage, DeviceInfo's output-volume reading and
 * listener, DeviceInfoCollector's build fields, VPN detection, delivery of a deferred deep link,
 * the pre-splash pixel copy and Play Integrity attestation. Tests that depend on asynchronous work
 * advance the main looper, and the attestation test also sleeps between idles until its listener
 * answers.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void playerPrefsKeepValuesInUnitysFile() {
        PlayerPrefs.putString(activity, "LAST_UID", "42");
        assertEquals("42", PlayerPrefs.getString(activity, "LAST_UID", null));
        // Values land in the shared-preferences file named com.valtavik.main.v2.playerprefs, so
        // code reading that file directly sees them.
        assertEquals("42", activity.getSharedPreferences("com.valtavik.main.v2.playerprefs", Context.MODE_PRIVATE).getString("LAST_UID", null));
        // An absent key returns the supplied default.
        assertEquals("none", PlayerPrefs.getString(activity, "OTHER", "none"));
    }

    @Test
    public void outputVolumeIsAFractionAndItsListenerHearsChanges() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        DeviceInfo info = new DeviceInfo();
        // The volume is the current step over the maximum; max / 2 is integer division, so if max
        // were 15 the value would be 7/15, about 0.467.
        assertEquals((float) (max / 2) / max, info.getOutputVolume(), 0.0001);
        List<Float> heard = new ArrayList<>();
        info.setCallbacks(heard::add);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // After raising the volume to max, the test fires a change notification on
        // Settings.System's URI, and the one value heard is max/max, 1.0.
        activity.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        assertEquals(List.of(1f), heard);
    }

    @Test
    public void collectDeviceInfoGivesBuildFields() throws Exception {
        JSONObject info = DeviceInfoCollector.collectDeviceInfo();
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getJSONObject("version").getInt("sdk_int"));
    }

    @Test
    public void vpnIsSeenOnAnyNetwork() {
        // With only the default network there is no VPN.
        assertFalse(VpnStatus.isVpn());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network vpn = ShadowNetwork.newInstance(77);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The VPN network is added beside the active one rather than replacing it, so detection
        // has to look past the active network.
        shadowOf(connectivity).addNetwork(vpn, connectivity.getActiveNetworkInfo());
        shadowOf(connectivity).setNetworkCapabilities(vpn, capabilities);
        assertTrue(VpnStatus.isVpn());
    }

    @Test
    public void deferredDeepLinkArrivesNowOrWhenWritten() {
        List<String> links = new ArrayList<>();
        DeferredDeepLinkListener.init(links::add);
        // The link often comes long after init, past a garbage collection.
        for (WeakReference<Object> probe = new WeakReference<>(new Object()); probe.get() != null; )
            System.gc();
        activity.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
                .edit().putString("other", "x").putString("deeplink", "casino://bonus").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // A second init finds the stored link and delivers it at once, which gives the two
        // identical entries.
        DeferredDeepLinkListener.init(links::add);
        assertEquals(List.of("casino://bonus", "casino://bonus"), links);
    }

    @Test
    public void preSplashCopiesTheSplashPixelsForTheEngine() throws Exception {
        PreSplashWrapper splash = new PreSplashWrapper();
        // The 16 by 16 size matches the splash drawable, which AppInfoTest also decodes at width
        // 16; a nonzero pointer is expected once the copy is made.
        assertEquals(16, splash.getWidth());
        assertEquals(16, splash.getHeight());
        assertNotEquals(0, splash.getPtr());
    }

    @Test
    public void playIntegrityReportsTheServicesFailure() throws Exception {
        List<String> got = new ArrayList<>();
        PlayIntegrityHelper.attest("bm9uY2Vfbm9uY2Vfbm9uY2U", new PlayIntegrityHelper.Listener() {
            public void onSucceed(String token) { got.add(token); }
            public void onFailed(String error) { got.add(error); }
        });
        // Polls up to 100 times, 50 ms apart, idling the main looper so the listener's callback
        // can run, for about 5 seconds at most.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // There is no Play Store here, so the served library fails the request.
        assertTrue(got.get(0), got.get(0).startsWith("Google Play API error [-2]"));
    }
}
