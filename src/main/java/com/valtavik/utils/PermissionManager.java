/*
 * Wraps Android runtime permission checks and requests for one Activity and reports results to
 * listeners as integer statuses: 0 undetermined, 1 denied, 2 granted. requestPermission queues the
 * listener in pendingListeners under the permission name. It then answers at once when the
 * permission is already held or the device is below API 23; otherwise it asks the system with
 * request code 1. The host must forward the system result to onRequestPermissionsResult, which
 * notifies and drops every listener queued for that permission. A private preferences file records
 * which permissions have been through a request, so a never-asked permission reads as undetermined
 * rather than denied.
 */
package com.valtavik.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private final Activity activity;
    /**
     * Listeners waiting for each permission name; requestPermission creates an entry and a
     * delivered result removes the whole entry.
     */
    private final Map<String, List<IPermissionListener>> pendingListeners;

    /**
     * Collapses the integer status to a boolean: only GRANTED (2) gives true, so both DENIED and
     * UNDETERMINED give false.
     */
    public abstract static class PermissionListener implements IPermissionListener {
        @Override
        public void onSuccess(int granted) {
            onSuccess(granted == PermissionStatus.toInt(PermissionStatus.GRANTED));
        }

        public abstract void onSuccess(boolean granted);
    }

    public PermissionManager(Activity activity) {
        this.activity = activity;
        pendingListeners = new HashMap<>();
    }

    public interface IPermissionListener {
        /**
         * @param permission status;
         *                   1 PermissionStatus.DENIED        permission denied
         *                   2 PermissionStatus.GRANTED       permission granted
         */
        void onSuccess(int permission);
    }

    /**
     * The integer codes handed to IPermissionListener.onSuccess; callers only ever see the ints
     * from toInt, never the enum.
     */
    private enum PermissionStatus {
        UNDETERMINED(0), DENIED(1), GRANTED(2);

        private final int value;

        PermissionStatus(int val) {
            value = val;
        }

        static int toInt(PermissionStatus val) {
            return val.getValue();
        }

        private int getValue() {
            return value;
        }
    }

    /**
     * Maps the integer code used by callers to a manifest permission name.
     */
    public enum PermissionType {
        NONE(-1, ""),
        MICROPHONE(0, Manifest.permission.RECORD_AUDIO);

        private final int value;
        private final String permission;

        PermissionType(int val, String permName) {
            value = val;
            permission = permName;
        }

        static String toPermissionName(PermissionType val) {
            return val.getPermission();
        }

        private int getValue() {
            return value;
        }

        private String getPermission() {
            return permission;
        }

        /**
         * Linear scan over the constants; a code with no match, such as 5, returns NONE.
         */
        public static PermissionType fromInt(int val) {
            for (PermissionType type : values()) {
                if (type.getValue() == val) {
                    return type;
                }
            }
            return PermissionType.NONE;
        }
    }

    /**
     * Returns 2 when held. Otherwise it returns 0 when the system says to show a rationale or the
     * permission was never marked as requested, and 1 in any other case. For example, a denied
     * permission whose key is already stored and which needs no rationale gives 1.
     */
    private int checkPermissionStatus(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return PermissionStatus.toInt(PermissionStatus.UNDETERMINED);
            } else if (isFirstRequest(activity, permission)) {
                return PermissionStatus.toInt(PermissionStatus.UNDETERMINED);
            } else {
                return PermissionStatus.toInt(PermissionStatus.DENIED);
            }
        } else {
            return PermissionStatus.toInt(PermissionStatus.GRANTED);
        }
    }

    /**
     * A missing key defaults to true, so any permission not yet written by markPermissionChecked
     * counts as a first request; both methods use the same "preference_permission" file.
     */
    private static boolean isFirstRequest(Activity activity, String permission) {
        SharedPreferences sharedPref = activity.getSharedPreferences("preference_permission", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(permission, true);
    }

    /**
     * Request code 1 is the only code onRequestPermissionsResult handles. In the already-held
     * branch only the given listener is called, and the whole pending list for the permission is
     * removed with it.
     */
    @TargetApi(23)
    private void requestOrGrantPermission(String permission, IPermissionListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
        } else {
            Log.d("[PermissionManager] Permission \"" + permission + "\" granted.");
            listener.onSuccess(PermissionStatus.toInt(PermissionStatus.GRANTED));
            pendingListeners.remove(permission);
        }
    }

    /**
     * Stores false under the permission name so isFirstRequest reports every later check as not
     * first; apply writes to disk asynchronously.
     */
    private static void markPermissionChecked(Activity activity, String permission) {
        SharedPreferences sharedPref = activity.getSharedPreferences("preference_permission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(permission, false);
        editor.apply();
    }

    /**
     * @param permType enum of PermissionType.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public int checkPermissionGranted(int permType) {
        // For example, code 0 resolves to MICROPHONE, which gives RECORD_AUDIO, and that
        // permission's status is returned.
        return checkPermissionStatus(PermissionType.toPermissionName(PermissionType.fromInt(permType)));
    }

    /**
     * The system's grant results are not read; each permission's status is re-derived through
     * checkPermissionStatus.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions) {
        if (requestCode == 1) {
            for(String perm : permissions){
                // This runs before the permission is marked on the next line, so a permission
                // refused on its very first request still reads as UNDETERMINED (0) here, not
                // DENIED.
                int granted = checkPermissionStatus(perm);
                markPermissionChecked(activity, perm);
                // A result for a permission with no one waiting, e.g. a second result after an
                // earlier one removed the entry, has no listener to notify.
                if (!pendingListeners.containsKey(perm))
                    continue;

                // Null listeners in the list are skipped.
                for(IPermissionListener listener : pendingListeners.get(perm)) {
                    if (listener != null) {
                        listener.onSuccess(granted);
                    }
                }
                // Clearing the entry makes the next request for this permission start a fresh
                // list.
                pendingListeners.remove(perm);
            }
        }
    }

    /**
     * @param permType enum of PermissionType.
     * @param listener result event listener.
     */
    @SuppressWarnings({"unused", "RedundantSuppression"})
    public void requestPermission(int permType, IPermissionListener listener) {
        requestPermission(PermissionType.toPermissionName(PermissionType.fromInt(permType)), listener);
    }

    /**
     * @param permission android permission attributes;
     * @param listener   result event listener.
     */
    public void requestPermission(String permission, IPermissionListener listener) {
        Log.d("[PermissionManager] Request permission: " + permission);
        // Below API 23 permissions are granted at install time, so the listener is called with 2
        // at once and nothing is queued.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("[PermissionManager] Permission \"" + permission + "\" granted.");
            listener.onSuccess(PermissionStatus.toInt(PermissionStatus.GRANTED));
        } else {
            List<IPermissionListener> listeners;
            // Appending to an existing list lets several requests for the same permission share
            // one system result.
            if(pendingListeners.containsKey(permission)) {
                listeners = pendingListeners.get(permission);
            } else {
                listeners = new ArrayList<>();
                pendingListeners.put(permission, listeners);
            }
            listeners.add(listener);

            // The listener is queued before this call so the list already exists when the system
            // result comes back.
            requestOrGrantPermission(permission, listener);
        }
    }
}
