/*
 * Drives MainActivity through Robolectric's ActivityController. The tests check that the activity
 * becomes the player's current activity, that activity and permission results reach only
 * registered listeners, and that immersive mode comes back after focus and resume. They also check
 * the player's focus, key routing that swallows mouse back, and that finishing or destroying the
 * activity kills the process.
 */
package com.valtavik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Only these three bits are compared, by masking, so other layout flags the window may also
     * carry do not matter.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startsAsThePlayersCurrentActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.getKeyboard());
    }

    @Test
    public void activityResultGoesOnceToTheLastListenerOfItsCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        // A second listener on code 7 replaces the first, and code 8's listener is removed before
        // any result arrives.
        activity.listenToActivityResult(7, (code, data) -> got.add("first"));
        activity.listenToActivityResult(7, (code, data) -> got.add("second " + code + " " + data.getAction()));
        activity.listenToActivityResult(8, (code, data) -> got.add("dropped"));
        activity.stopListeningToActivityResult(8);
        // Results come for 7, 8 and 7. Only the first result for 7 reaches a listener, which gives
        // "second -1 done" because RESULT_OK is -1. Nothing handles 8, and the second 7 finds no
        // listener because it was used once.
        for (int code : new int[] {7, 8, 7}) {
            Intent request = new Intent("pick" + code);
            activity.startActivityForResult(request, code);
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("done"));
        }
        assertEquals(List.of("second " + Activity.RESULT_OK + " done"), got);
    }

    @Test
    public void permissionResultsReachTheManagerOnceItIsBuilt() {
        String[] microphone = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // A result delivered before setup, when the permission manager does not yet exist, must
        // neither crash nor be replayed to the later request.
        controller.get().onRequestPermissionsResult(1, microphone, denied);
        MainActivity activity = controller.setup().get();
        List<Integer> got = new ArrayList<>();
        activity.getPermissionManager().requestPermission(Manifest.permission.RECORD_AUDIO, got::add);
        activity.onRequestPermissionsResult(1, microphone, denied);
        // The callback runs once, with the value 0, for the one result that follows the request.
        assertEquals(List.of(0), got);
    }

    @Test
    public void immersiveModeReturnsOnResumeAndFocus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        // Setup alone must have applied immersive mode.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // Clearing the flags before each step shows that the focus change, and later pause and
        // resume, set them again.
        decor.setSystemUiVisibility(0);
        controller.get().onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void requestFocusToPlayerTakesFocusBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText other = new EditText(activity);
        // The player is expected as the first child of the content view. The EditText is added
        // into it so that focus can move away.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        player.addView(other);
        other.requestFocus();
        activity.requestFocusToPlayer();
        assertTrue(player.isFocused());
    }

    @Test
    public void mouseBackIsSwallowedAndOtherKeysReachThePlayerDownAndUp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        // A back key whose source is a mouse.
        KeyEvent mouseBack = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, 0, InputDevice.SOURCE_MOUSE);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, mouseBack));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(mouseBack, KeyEvent.ACTION_UP)));
        // No log line under the tag means the mouse back key was handled without reaching the
        // player's key handlers.
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        List<String> handlers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("UnityPlayerActivity")) handlers.add(item.msg);
        }
        // 29 is KEYCODE_A. One down line and one up line show that the key reached the player both
        // ways.
        assertEquals(List.of("UnityPlayerActivity onKeyDown 29", "UnityPlayerActivity onKeyUp 29"), handlers);
    }

    @Test
    public void finishingOrDestroyingKillsTheProcess() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and resuming alone must not kill the process.
        controller.pause().resume();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        controller.get().finish();
        // The kill happens at the pause that follows finish. Reset clears the record so the
        // destroy case below is checked on its own.
        controller.pause();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.reset();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
