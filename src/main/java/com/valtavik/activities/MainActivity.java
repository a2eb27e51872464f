/*
 * Hosts the Unity player as the app's main activity and wires platform services around it. In
 * onCreate it loads the native libraries, runs each CreateListener found by ServiceLoader, and
 * sets a WebView data directory for secondary processes. It then lets the Unity superclass build
 * the player before creating the permission manager, immersive-mode handling and keyboard.
 * Notification taps arrive as intent extras on the first intent and on later ones, and activity
 * and permission results are routed to the listeners registered here. The process is killed when
 * the activity finishes or is destroyed.
 */
package com.valtavik.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.valtavik.service.ImmersiveModeProvider;
import com.valtavik.service.NotificationUtilityBase;
import com.valtavik.utils.ActivityResultListener;
import com.valtavik.utils.PermissionManager;
import com.valtavik.utils.UIKeyboard;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import startup.StartupHooks;

@SuppressWarnings("unchecked")
public class MainActivity extends UnityPlayerActivity implements ImmersiveModeProvider.Getter, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Passes the clicked notification's payload, stored as the "notificationData" string extra, to
     * the notification utility; intents without that extra are ignored.
     */
    private static void handleNotificationIntent(Intent intent) {
        if (intent.hasExtra("notificationData")) {
            NotificationUtilityBase.processClickedNotification(intent.getStringExtra("notificationData"));
        }
    }

    /**
     * On API 28 and later the public Application.getProcessName is used; older releases fall back
     * to the hidden ActivityThread.currentProcessName by reflection, and any reflection failure is
     * logged and yields null.
     */
    private static String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentProcessName");
                return (String) method.invoke(null);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                Log.e("Test", "Can't get current process name!");
            }
        }
        return null;
    }

    private UIKeyboard keyboard;
    private PermissionManager permissionManager;
    /**
     * One-shot callbacks keyed by request code; a code maps to at most one listener, which is
     * removed when its result arrives.
     */
    private final Map<Integer, ActivityResultListener> activityResultListeners = new HashMap<>();

    public interface CreateListener {
        void onCreate(Context context);
    }

    /**
     * The entry is removed before the callback runs, so a listener can register again for the same
     * code from inside its callback, e.g. code 7 re-registered there stays registered for the next
     * result. Results for codes with no listener are ignored.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener == null) {
            return;
        }
        activityResultListeners.remove(requestCode);
        listener.onActivityResult(resultCode, data);
    }

    public static final int NONE = 0;

    /**
     * Valid only while Unity's current activity is an instance of this class; otherwise the cast
     * throws.
     */
    public static MainActivity current() {
        return (MainActivity) UnityPlayer.currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so the hooks are installed before
        // onCreate and every later lifecycle call.
        StartupHooks.install(this);
    }


    /**
     * keyboard is set near the end of onCreate, so calling this earlier, or after startup failed
     * before that point, dereferences null; check runs on every access before the instance is
     * handed out.
     */
    public UIKeyboard getKeyboard() {
        keyboard.check();
        return keyboard;
    }

    public void requestFocusToPlayer() {
        mUnityPlayer.requestFocus();
    }

    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    /**
     * A second registration for the same code replaces the first; the clash is only logged and the
     * new listener wins.
     */
    public void listenToActivityResult(int requestCode, ActivityResultListener listener) {
        if (activityResultListeners.put(requestCode, listener) != null) {
            com.valtavik.utils.Log.e("Listener already registered for this request code " + requestCode);
        }
    }

    public void stopListeningToActivityResult(int requestCode) {
        activityResultListeners.remove(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            Window win = getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            // Asks the window for 60 Hz before the player exists; on API 30 and later the
            // surface-level request below repeats it.
            params.preferredRefreshRate = 60.0f;
            win.setAttributes(params);

            // The native libraries are loaded before super.onCreate, which builds the Unity
            // player.
            System.loadLibrary("il2cpp");
            System.loadLibrary("main");
            System.loadLibrary("unity");

            // Every CreateListener registered through ServiceLoader runs with this activity as
            // context, before the Unity player is created.
            ServiceLoader<CreateListener> listeners = ServiceLoader.load(CreateListener.class);
            for (CreateListener listener : listeners) {
                listener.onCreate(this);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final String processName = getCurrentProcessName();
                if (processName != null) {
                    try {
                        // Android requires a distinct WebView data directory for each process that
                        // uses WebView, so only processes other than the main one, whose name
                        // equals the package name, get a suffix; the call throws if a WebView was
                        // already set up in this process, hence the catch.
                        if (!processName.equals(getPackageName())) {
                            WebView.setDataDirectorySuffix(processName);
                        }
                    } catch (Throwable t) {
                        com.valtavik.utils.Log.d("Something went wrong with WebView. " + t);
                    }
                }
            }

            super.onCreate(savedInstanceState);

            // Surface.setFrameRate exists from API 30; each SurfaceView child of the player gets a
            // callback that requests 60 fps whenever its surface is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                for (int i = 0; i < mUnityPlayer.getChildCount(); i++) {
                    View unityChild = mUnityPlayer.getChildAt(i);
                    if (unityChild instanceof SurfaceView) {
                        final SurfaceView unitySurface = (SurfaceView) unityChild;
                        unitySurface.getHolder().addCallback(new SurfaceHolder.Callback() {
                            public void surfaceChanged(@NonNull SurfaceHolder holder,
                                                       int format, int width, int height) {
                            }

                            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                                // API 31 adds the change-strategy argument;
                                // CHANGE_FRAME_RATE_ALWAYS asks for the switch even when it is not
                                // seamless.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    holder.getSurface().setFrameRate(60.f,
                                            Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
                                            Surface.CHANGE_FRAME_RATE_ALWAYS);
                                } else {
                                    holder.getSurface().setFrameRate(60.f,
                                            Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
                                }
                            }

                            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                            }
                        });
                    }
                }
            }

            // Created only after super.onCreate has set up the player; if an earlier step throws,
            // these stay null.
            permissionManager = new PermissionManager(this);
            ImmersiveModeProvider.initFor(this);
            keyboard = new UIKeyboard(this);

            // Handle local notifications intents
            handleNotificationIntent(getIntent());
        }catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle("Unknown error")
                            .setMessage("There is an unknown error while starting the application. Try to reboot phone and restart this app.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isFinishing())
                                        finish();
                                }
                            })
                            .show();
                }
            });
        }
    }

     protected void onDestroy ()
     {
         // The process is killed as the activity is destroyed, so the next launch starts in a
         // fresh process.
         Process.killProcess(Process.myPid());

         super.onDestroy();
     }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A BACK event whose source is exactly SOURCE_MOUSE, as Android reports a secondary mouse
        // button, is consumed so it does not act as the back key; onKeyUp applies the same rule so
        // down and up stay paired.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getSource() == InputDevice.SOURCE_MOUSE) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Delivers notification taps that arrive while the activity already exists, since onCreate
     * only sees the first intent.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    protected void onPause ()
    {
        // When the activity is finishing, the process is terminated already at pause rather than
        // waiting for onDestroy.
        if (isFinishing()) {
            Process.killProcess(Process.myPid());
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionManager is null if onCreate failed before creating it; only the request code
        // and permission names are forwarded, not grantResults.
        if (permissionManager != null) {
            permissionManager.onRequestPermissionsResult(requestCode, permissions);
        }
    }

    public void onResume() {
        super.onResume();
        // Reapplied on every resume, and on focus changes below, so the mode is restored after
        // returning from the background.
        ImmersiveModeProvider.set(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveModeProvider.onWindowFocusChanged(this, hasFocus);
    }
}
