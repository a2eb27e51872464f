/*
 * Tests UDID, which gathers the Android ID, an OpenUDID, a random UUID it stores and the Google
 * advertising ID, and also tests UuidEncryptor. Before each test the static state UDID keeps is
 * reset by reflection and a signature is set on the package. The tests then call either the
 * synchronous initialize with an activity or the form that takes callbacks. One test plants an
 * answered GoogleAIDRequest to steer which callback runs.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.provider.Settings;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UDIDTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // UDID keeps its one-shot state in statics, which outlive a test.
        for (String name : new String[] {"googleAIDRequest", "androidId", "openUDID", "uuid", "encryptedGoogleAID"}) {
            Field field = UDID.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The callback lists are cast to List and emptied in place rather than set to null.
        for (String name : new String[] {"successCallbacks", "failureCallbacks"}) {
            Field field = UDID.class.getDeclaredField(name);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
        // The flag is reset along with the fields so the next initialize starts from the same
        // cleared state.
        Field initialized = UDID.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A real package always has its signing certificate; Robolectric's has none.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("30820001")};
    }

    @Test
    public void syncInitializeReadsTheIdsAndKeepsThem() {
        // The ID is written before initialize so that this value is the one it reads.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        UDID.initialize(activity);
        assertEquals("0123456789abcdef", UDID.getAndroidId());
        // An ordinary Android ID is used as the OpenUDID unchanged.
        assertEquals("0123456789abcdef", UDID.getOpenUDID());
        // Parsing and printing it again gives the same text only if the stored value is a
        // well-formed canonical UUID.
        assertEquals(UDID.getUUID(), UUID.fromString(UDID.getUUID()).toString());
        // The UUID is kept in preferences named after the package, under the key "UUID".
        assertEquals(UDID.getUUID(), activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("UUID", null));
        // No Play services here: the lookup was made and failed.
        assertTrue(UDID.isGoogleAIDAvailable());
        assertNull(UDID.getGoogleAID());
        assertNull(UDID.getEncryptedGoogleAID());
        assertEquals(false, UDID.isLATEnabled());
    }

    @Test
    public void openUdidIsRandomForTheKnownBadAndroidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UDID.initialize(activity);
        // For this Android ID the OpenUDID differs from it, and the value is saved in
        // "openudid_prefs" under "openudid".
        assertNotEquals("9774d56d682e549c", UDID.getOpenUDID());
        assertEquals(UDID.getOpenUDID(), activity.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null));
    }

    @Test
    public void asyncInitializeRunsTheFailureCallbackWithoutPlayServices() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        // The success callback throws to mark the wrong path; the test passes only if the failure
        // callback counts the latch down within 20 seconds.
        UDID.initialize(() -> { throw new AssertionError("success"); }, failed::countDown);
        assertTrue(failed.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void aLookupAnsweredWithTrackingAllowedRunsTheSuccessCallback() throws Exception {
        UDID.initialize(activity);
        // Play services answer an ID with limit-ad-tracking off, as on most phones.
        UDID.GoogleAIDRequest answered = new UDID.GoogleAIDRequest(null);
        answered.success("38400000-8cf0-11bd-b23e-10b96e40000d", false);
        Field request = UDID.class.getDeclaredField("googleAIDRequest");
        request.setAccessible(true);
        // Putting it in the static field makes the callback form of initialize find a lookup that
        // has already finished.
        request.set(null, answered);
        List<String> ran = new ArrayList<>();
        // The callback runs during this call, because the list is checked right after it with
        // nothing to wait on.
        UDID.initialize(() -> ran.add("success"), () -> ran.add("failure"));
        assertEquals(List.of("success"), ran);
    }

    @Test
    public void encryptUuidMatchesTheKnownAnswers() {
        // These fixed outputs pin down UuidEncryptor for two inputs; any change to how it encrypts
        // or encodes breaks them.
        assertEquals("I1xnPa+lMPT76kqfeoAKvIbNWQUb4ht6I4QXZN/1bmxJ3JWo0GhgioWPWZTqBDvkxMzCHdNEZcsOG2g30SZcXw==",
                UuidEncryptor.encryptUuid("00112233-4455-6677-8899-aabbccddeeff"));
        assertEquals("by7SzwPxRoOOIdPGiIeK/qkdk5QC64vGuX1XIGzRQEL9hzSu609SKs+rq0vrxYqqtFlayr/hpdyS8YL+yWtZOg==",
                UuidEncryptor.encryptUuid("00000000-0000-0000-0000-000000000000"));
        // A null UUID gives null rather than an exception.
        assertNull(UuidEncryptor.encryptUuid(null));
    }
}
