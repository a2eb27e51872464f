/*
 * Gathers device and install identifiers into static fields. These are the Android ID, an OpenUDID
 * and a random UUID each persisted in preferences, the system serial, the Wi-Fi MAC without
 * colons, an encrypted Google advertising id and the "advertising_id" secure setting. The Google
 * advertising id lookup runs through a GoogleAIDRequest, either on AsyncTask's executor or on the
 * calling thread. Success or failure Runnables fire only once both that lookup and the first
 * initialize pass have finished. Whichever of the two ends later triggers them, under one shared
 * lock. The getters return whatever the first pass has stored so far.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;

import com.valtavik.activities.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

@SuppressWarnings("unused")
public final class UDID {

    /**
     * Records one advertising id lookup; state starts RUNNING, and success or fail sets the
     * outcome and runs the callback given to the constructor.
     */
    public static class GoogleAIDRequest {

        public enum State {
            RUNNING, SUCCESS, FAIL
        }

        private Runnable callback;
        private String id;
        private boolean latEnabled;
        private State state = State.RUNNING;

        public GoogleAIDRequest(Runnable callback) {
            this.callback = callback;
        }

        // Runs the completion callback at most once.
        private void invokeCallback() {
            Runnable callback = this.callback;
            if (callback != null) {
                callback.run();
            }
            this.callback = null;
        }

        public void fail() {
            state = State.FAIL;
            invokeCallback();
        }

        public String getId() {
            return id;
        }

        public State getState() {
            return state;
        }

        public boolean isLatEnabled() {
            return latEnabled;
        }

        public void success(String id, boolean latEnabled) {
            this.id         = id;
            this.latEnabled = latEnabled;
            this.state      = State.SUCCESS;
            invokeCallback();
        }

        @Override
        public String toString() {
            // Prints "null" while no id has been set.
            return "" + id;
        }
    }

    private static String androidId;
    private static String serial;
    private static String uuid;
    private static String macAddr;
    /**
     * Created once by the first initializeInternal call and never replaced, so later calls only
     * register callbacks.
     */
    private static GoogleAIDRequest googleAIDRequest;
    private static String encryptedGoogleAID;
    private static String openUDID;
    private static String amazonAID;

    /**
     * Guards the callback lists, creation of googleAIDRequest and the initialized flag.
     */
    private static final Object lock = new Object();
    private static final List<Runnable> successCallbacks = new ArrayList<>();
    private static final List<Runnable> failureCallbacks = new ArrayList<>();

    private static Random random = new Random();
    /**
     * Set true only after the first pass has read every identifier and run runCallbacks.
     */
    private static volatile boolean initialized;

    /**
     * Does nothing while the lookup is still running; once it is done, each registered callback
     * pair is answered once and then dropped.
     */
    private static void runCallbacks() {
        if (googleAIDRequest.getState() == GoogleAIDRequest.State.RUNNING) {
            return;
        }

        // The success list runs only when the lookup succeeded and limit-ad-tracking is off; every
        // other outcome runs the failure list.
        if (googleAIDRequest.getState() == GoogleAIDRequest.State.SUCCESS && !googleAIDRequest.isLatEnabled()) {
            for (Runnable callback : successCallbacks) {
                callback.run();
            }
        } else {
            for (Runnable callback : failureCallbacks) {
                callback.run();
            }
        }
        // Clearing both lists means each callback runs once, even when runCallbacks is reached
        // again from the other path.
        successCallbacks.clear();
        failureCallbacks.clear();
    }

    private static String generateOpenUDID(Context context) {

        Log.d("Generating OpenUDID");

        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String openUDID;

        // Falls back to a random 64-bit value in hex when the ID is null, shorter than 15
        // characters, or equal to the listed constant; hex drops leading zeros, so the result can
        // be shorter than 16 characters.
        if (androidId == null || androidId.equals("9774d56d682e549c") || (androidId.length() < 15)) {
            openUDID = new BigInteger(64, random).toString(16);
        } else {
            openUDID = androidId;
        }

        return openUDID;

    }

    /**
     * Only the first call starts the lookup and reads the identifiers; later calls just register
     * callbacks and fire them if the lookup and that first call are done.
     */
    private static void initializeInternal(Context context, Runnable successCallback, Runnable failCallback, boolean async) {
        // Holding the lock here means only one caller ever creates the request and starts the
        // lookup.
        synchronized (lock) {
            if (successCallback != null) {
                successCallbacks.add(successCallback);
            }
            if (failCallback != null) {
                failureCallbacks.add(failCallback);
            }
            // A later call made while the first pass is still running just leaves its callbacks
            // queued for the runCallbacks call at the end of that pass.
            if (googleAIDRequest != null) {
                if (initialized)
                    runCallbacks();
                return;
            }
            googleAIDRequest = new GoogleAIDRequest(
                    () -> onGoogleAIDRequestDone());
            // In synchronous mode this blocks inside the lock until the lookup ends; the
            // completion callback re-enters the lock on the same thread and does nothing, since
            // initialized is still false.
            requestGoogleAID(context, googleAIDRequest, async);
        }

        // These reads run outside the lock; an async lookup that finishes meanwhile takes the lock
        // but does nothing until initialized is set.
        androidId = readAndroidId(context);
        Log.d("AndroidId:" + androidId);

        openUDID = loadOpenUDID(context);
        Log.d("OpenUDID:" + openUDID);

        serial = readSerialNumber();
        Log.d("SerialId:" + serial);

        uuid = loadUUID(context);
        Log.d("UUID:" + uuid);

        macAddr = readMacAddress(context);
        Log.d("MacAddr:" + macAddr);

        // In synchronous mode the lookup has ended, so the id is known here; in async mode this
        // reads whatever the request holds now, which is null while it is RUNNING.
        encryptedGoogleAID = UuidEncryptor.encryptUuid(getGoogleAID());
        Log.d("EncryptedGoogleAID:" + encryptedGoogleAID);

        amazonAID = readAdvertisingId(context);
        Log.d("AmazonAId:" + amazonAID);

        // Logs the Base64 SHA digest of each signing certificate between "Begin" and "End"; lookup
        // errors are swallowed.
        Log.d("Begin");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        Log.d("End");

        // Both steps share one lock so a completing lookup cannot slip between them; if the lookup
        // is still RUNNING, runCallbacks returns and onGoogleAIDRequestDone fires them later.
        synchronized (lock) {
            runCallbacks();
            initialized = true;
        }
    }

    /**
     * Runs on whichever thread finished the lookup, and acts only after the first pass has set
     * initialized.
     */
    private static void onGoogleAIDRequestDone() {
        Log.d("GoogleAId:" + googleAIDRequest);
        synchronized (lock) {
            if (initialized) {
                runCallbacks();
            }
        }
    }

    public static String getAmazonAID() {
        return amazonAID;
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getEncryptedGoogleAID() {
        return encryptedGoogleAID;
    }

    public static String getGoogleAID() {
        // Null before the first initialize, and while the lookup is running or after it fails.
        return googleAIDRequest == null ? null : googleAIDRequest.getId();
    }

    public static String getMacAddr() {
        return macAddr;
    }

    public static String getOpenUDID() {
        return openUDID;
    }

    public static String getSerial() {
        return serial;
    }

    public static String getUUID() {
        return uuid;
    }

    private static String readAdvertisingId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    private static String readAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static void fetchGoogleAID(Context context, GoogleAIDRequest googleAIDRequest) {
        fetchAdvertisingInfo(context, googleAIDRequest);
    }

    /**
     * Asynchronous variant, using the application context of MainActivity.current().
     */
    public static void initialize(Runnable successCallback, Runnable failCallback) {
        MainActivity unityActivity = MainActivity.current();
        Context context = unityActivity.getApplicationContext();
        initializeInternal(context, successCallback, failCallback, true);
    }

    /**
     * Synchronous variant; AdvertisingIdClient.getAdvertisingIdInfo throws IllegalStateException
     * on the main thread, which fetchAdvertisingInfo turns into fail.
     */
    public static void initialize(Context context) {
        initializeInternal(context, null, null, false);
    }

    /**
     * True as soon as any initialize has started, whatever the lookup's outcome.
     */
    public static boolean isGoogleAIDAvailable() {
        return googleAIDRequest != null;
    }

    public static boolean isLATEnabled() {
        return googleAIDRequest != null
                && googleAIDRequest.isLatEnabled();
    }

    private static void fetchAdvertisingInfo(Context context, GoogleAIDRequest googleAIDRequest) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                googleAIDRequest.success(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                return;
            }
        } catch (IllegalStateException e) {
            Log.e("IllegalStateException");
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            Log.e("GooglePlayServicesRepairableException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("IOException");
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("GooglePlayServicesNotAvailableException");
            e.printStackTrace();
        }

        // Reached after any caught exception or a null info, so the request always leaves RUNNING.
        googleAIDRequest.fail();
    }

    private static void requestGoogleAID(Context context, GoogleAIDRequest googleAIDRequest, boolean async) {

        if (async) {
            AsyncTask.execute(() -> fetchGoogleAID(context, googleAIDRequest));
        } else {
            fetchAdvertisingInfo(context, googleAIDRequest);
        }

    }


    private static String readMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // A null connection info or MAC throws here, is caught, and gives the empty
                // string.
                return wifiManager.getConnectionInfo().getMacAddress().replace(":", "");
            }
        } catch (Exception e) {
            Log.d(e.toString());
        }
        return "";
    }

    private static String loadOpenUDID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);

        // Generated once and then persisted, so the value stays the same across launches while the
        // app's data is kept.
        String openUDID = preferences.getString("openudid", null);

        if (openUDID == null) {
            openUDID = generateOpenUDID(context);

            preferences.edit().putString("openudid", openUDID).apply();
        }

        return openUDID;
    }

    private static String readSerialNumber() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // Reads the hidden SystemProperties.get through reflection; any failure yields null.
            return (String) get.invoke(systemProperties, "ro.serialno");
        } catch (final Exception ignored) {
        }

        return null;
    }

    private static String loadUUID(Context context) {
        // Uses a preferences file named after the package; the UUID is created once and reused
        // after that.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        String uuid = preferences.getString("UUID", null);

        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("UUID", uuid);
            editor.apply();
        }

        return uuid;
    }
}
