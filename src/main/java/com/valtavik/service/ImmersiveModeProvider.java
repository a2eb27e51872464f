package com.valtavik.service;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sticky immersive full screen for an activity's or a dialog's window: the status and navigation
 * bars stay hidden and come back only for a swipe.
 */
public final class ImmersiveModeProvider {
    /**
     * The window is fetched on every call, so a window that appears later is still found. A null
     * window is skipped.
     */
    public interface Getter {
        Window getWindow();
    }

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * One-time window setup: content may use the display cutout, and the flags are applied again
     * whenever the system shows the bars.
     */
    public static void initFor(Getter getter) {
        Window window = getter.getWindow();
        if (window == null) {
            return;
        }
        // layoutInDisplayCutoutMode exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        // Whenever the status bar comes back (FULLSCREEN cleared), the flags are set again. This
        // replaces any other listener on the same decor view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                set(getter);
            }
        });
    }

    public static void set(Getter getter) {
        Window window = getter.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /**
     * Regaining focus reapplies the flags; losing focus changes nothing.
     */
    public static void onWindowFocusChanged(Getter getter, boolean hasFocus) {
        if (hasFocus) {
            set(getter);
        }
    }
}
