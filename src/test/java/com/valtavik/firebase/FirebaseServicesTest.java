/*
 * Tests the Firebase wrappers through what they log: building MainActivity initializes Firebase
 * and turns screen tracing off, FirebaseAnalyticsService logs nothing until init and then one
 * entry per call, and FirebaseCrashlyticsService turns the stack arrays it is given into a
 * reported exception. Before each test the services' static handles are cleared and screen tracing
 * switched on, so every test sees them uninitialized and can observe the change MainActivity
 * makes.
 */
package com.valtavik.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.firebase.crashlytics.BeforeSendUnhandledExceptionCallback;
import com.google.firebase.perf.application.AppStateMonitor;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    private Field screenTracing;

    @Before
    public void setUp() throws Exception {
        // The static handles survive between tests; setting them to null sends each test through
        // init again.
        Field analytics = FirebaseAnalyticsService.class.getDeclaredField("analytics");
        analytics.setAccessible(true);
        analytics.set(null, null);
        Field crashlytics = FirebaseCrashlyticsService.class.getDeclaredField("crashlytics");
        crashlytics.setAccessible(true);
        crashlytics.set(null, null);
        screenTracing = AppStateMonitor.class.getDeclaredField("screenPerformanceRecordingSupported");
        screenTracing.setAccessible(true);
        // Starts with tracing on so the check that MainActivity turned it off means something.
        screenTracing.set(AppStateMonitor.getInstance(), true);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps a tag's messages in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startingTheGameInitialisesFirebaseAndTurnsScreenTracingOff() throws Exception {
        assertEquals(Arrays.asList("initializeApp com.valtavik.main"), logged("FirebaseApp"));
        assertFalse((Boolean) screenTracing.get(AppStateMonitor.getInstance()));
    }

    @Test
    public void analyticsLogsEachEventWithItsParametersAfterInit() {
        FirebaseAnalyticsService.logLevelUp(2);
        FirebaseAnalyticsService.setUserId("u0");
        // Calls made before init leave nothing logged.
        assertTrue(logged("FirebaseAnalytics").isEmpty());

        FirebaseAnalyticsService.init();
        // Object params are logged as a map sorted by key; 3000000000 is beyond int range yet
        // stays exact, and JSON null stays null. An array is not an object, so the next call logs
        // null params.
        FirebaseAnalyticsService.logEvent("spin", "{\"bet\":5,\"total\":3000000000,\"rate\":1.5,\"auto\":true,\"game\":\"slots\",\"note\":null}");
        FirebaseAnalyticsService.logEvent("spin", "[1]");
        FirebaseAnalyticsService.logLevelUp(3);
        // Purchase, checkout and ad impression each add currency USD beside the given values.
        FirebaseAnalyticsService.logPurchase("gold", 1.99);
        FirebaseAnalyticsService.logBeginCheckout("gold", 1.99);
        FirebaseAnalyticsService.logAdImpression("ironsource", 0.02);
        FirebaseAnalyticsService.logSignUp("google");
        FirebaseAnalyticsService.logAchievement("first_win");
        FirebaseAnalyticsService.setUserId("u1");
        // Denied consent sets all three consent types to DENIED.
        FirebaseAnalyticsService.updateConsent(false);
        assertEquals(Arrays.asList(
                "logEvent spin {auto=true, bet=5, game=slots, note=null, rate=1.5, total=3000000000}",
                "logEvent spin null",
                "logEvent level_up {level=3}",
                "logEvent purchase {currency=USD, item_id=gold, value=1.99}",
                "logEvent begin_checkout {currency=USD, item_id=gold, value=1.99}",
                "logEvent ad_impression {ad_platform=ironsource, currency=USD, value=0.02}",
                "logEvent sign_up {method=google}",
                "logEvent unlock_achievement {achievement_id=first_win}",
                "setUserId u1",
                "setConsent {AD_STORAGE=DENIED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}"), logged("FirebaseAnalytics"));
    }

    @Test
    public void crashReportsCarryTheStackBuiltFromTheArrays() {
        // Before init nothing is logged.
        FirebaseCrashlyticsService.logWithTime(1L, "before init");
        assertTrue(logged("FirebaseCrashlytics").isEmpty());

        FirebaseCrashlyticsService.init(new BeforeSendUnhandledExceptionCallback() {});
        FirebaseCrashlyticsService.setUserId("u1");
        FirebaseCrashlyticsService.logWithTime(1700000000000L, "spin");
        // Three class names but only two methods, files and lines; the report below holds two
        // frames and leaves Game.Extra out.
        String[] classes = {"Game.Slots", "Game.Main", "Game.Extra"};
        String[] methods = {"Spin", "Update"};
        String[] files = {"Slots.cs", "Main.cs"};
        int[] lines = {12, 40};
        FirebaseCrashlyticsService.logException("NullReferenceException", "boom", classes, methods, files, lines, false);
        FirebaseCrashlyticsService.logException("NullReferenceException", "boom", classes, methods, files, lines, true);
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("FirebaseCrashlytics");
        // Index 1 is not checked; the asserted entries resume at index 2.
        assertEquals("setCrashlyticsCollectionEnabled true", items.get(0).msg);
        assertEquals(Arrays.asList("setUserId u1", "log 1700000000000 spin"), Arrays.asList(items.get(2).msg, items.get(3).msg));
        String report = FirebaseCrashlyticsService.LoggedException.class.getName() + ": NullReferenceException: boom"
                + "\n\tat Game.Slots.Spin(Slots.cs:12)\n\tat Game.Main.Update(Main.cs:40)";
        // The non-fatal report is logged at WARN via recordException and the fatal one at ERROR
        // via recordFatalException, with the same text.
        assertEquals(Log.WARN, items.get(4).type);
        assertEquals("recordException " + report, items.get(4).msg);
        assertEquals(Log.ERROR, items.get(5).type);
        assertEquals("recordFatalException " + report, items.get(5).msg);
    }
}
