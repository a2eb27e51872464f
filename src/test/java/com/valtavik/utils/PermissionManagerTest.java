/*
 * Drives the main activity's permission manager through one microphone request under Robolectric,
 * handing it permission results by hand and checking both the status code it reports and what each
 * listener receives. Two listeners wait on the same request. The denied result goes through the
 * activity's onRequestPermissionsResult. The permission is then granted on the shadow application,
 * so a fresh request is answered without any result round trip.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    /**
     * Index the manager takes for the microphone; the test ties it to RECORD_AUDIO by granting
     * that permission and then reading status 2 for this index.
     */
    private static final int MICROPHONE = 0;

    @Test
    public void microphoneIsAskedThenDeniedThenGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionManager permissions = activity.getPermissionManager();
        List<Object> got = new ArrayList<>();
        assertEquals(0, permissions.checkPermissionGranted(MICROPHONE));
        // Both requests are made before any result arrives, so both listeners are waiting when the
        // single denied result is delivered; got records one entry per listener, in call order.
        permissions.requestPermission(MICROPHONE, got::add);
        // This listener overrides onSuccess and records its boolean, while the method reference
        // above records the value it is given, which is 0 here.
        permissions.requestPermission(MICROPHONE, new PermissionManager.PermissionListener() {
            public void onSuccess(boolean granted) { got.add(granted); }
        });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The manager asked with request code 1, and the same code is fed back so the result
        // matches the pending request.
        assertEquals(1, request.requestCode);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A first refusal is still reported as undetermined; once asked, the status is denied.
        assertEquals(List.of(0, false), got);
        // A second result for the same permission finds no one waiting.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(0, false), got);
        // Status codes seen in this test: 0 before asking, 1 after a denial, 2 once granted.
        assertEquals(1, permissions.checkPermissionGranted(MICROPHONE));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission already granted, the listener runs during this call, so the list can
        // be checked straight after it.
        permissions.requestPermission(MICROPHONE, got::add);
        assertEquals(List.of(0, false, 2), got);
        assertEquals(2, permissions.checkPermissionGranted(MICROPHONE));
    }
}
