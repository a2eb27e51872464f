// The start: stands in for the phone and the Unity engine that launch the game. It creates the
// manifest's content providers as a phone does at process start, then runs MainActivity in
// Robolectric through create, start, resume and focus, as a phone would, and prints what the start
// did. Not a test: `mvn -q test-compile exec:exec@start` runs it.
package com.valtavik.host;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import com.unity3d.player.UnityPlayer;
import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class RobolectricHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(failure -> System.out.println("Start failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void launch() throws Exception {
            ShadowLog.stream = System.out;
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers;
            // Robolectric creates no manifest content providers by itself, and it has already
            // created the Application and run its onCreate before this loop runs, whereas Android
            // creates the manifest's providers before Application.onCreate; anything a provider
            // sets up is therefore absent during the app's own onCreate here.
            for (ProviderInfo info : providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
                System.out.println("provider created: " + info.name + " (" + info.authority + ")");
            }
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
            MainActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
            ShadowLog.stream = null;

            System.out.println("== Start of " + activity.getPackageName());
            Activity current = UnityPlayer.currentActivity;
            System.out.println("current activity: " + current.getClass().getName()
                    + ", stage=" + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
                    + ", finishing=" + activity.isFinishing());
            System.out.println("process lifecycle: " + ProcessLifecycleOwner.get().getLifecycle().getCurrentState());
            android.view.View player = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("player view: " + player.getClass().getName() + ", shown=" + player.isShown()
                    + ", focused=" + player.isFocused());
            System.out.println("system UI flags: 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
        }
    }
}
