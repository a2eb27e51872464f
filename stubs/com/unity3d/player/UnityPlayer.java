// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is the host
// program and is not rebuilt here: a plain view that logs what the game code hands to the engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }

    /**
     * Always true; Unity reports whether its engine took it.
     */
    public boolean injectEvent(InputEvent event) {
        Log.i("Unity", "UnityPlayer event " + event);
        return true;
    }
}
