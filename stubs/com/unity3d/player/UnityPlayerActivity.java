// Stand-in for the Unity engine's UnityPlayerActivity, the host program's activity: it builds the
// player view, makes it current and shows it; keys go to the player, each logged with the handler
// that took it (press or release).
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        UnityPlayer.currentActivity = this;
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("Unity", "UnityPlayerActivity onKeyDown " + keyCode);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i("Unity", "UnityPlayerActivity onKeyUp " + keyCode);
        return mUnityPlayer.injectEvent(event);
    }
}
