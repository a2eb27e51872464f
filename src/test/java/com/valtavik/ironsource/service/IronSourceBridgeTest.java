/*
 * Drives IronSourceBridge from the game's side under Robolectric and checks two things: the event
 * codes and messages the bridge reports, and the lines logged under the "IronSource" and
 * "IronSourceAdQuality" tags. Before each test, setUp clears the static state of the manager,
 * ad-quality and messenger singletons and of IronSource. Then startGame sets up MainActivity and
 * installs a listener that appends every event to two parallel lists. The tests call the bridge in
 * the order the game would and compare whole sequences, so any extra or missing event fails them.
 */
package com.valtavik.ironsource.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import com.ironsource.mediationsdk.IronSource;
import com.valtavik.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IronSourceBridgeTest {
    /**
     * Filled in step with data, so data.get(i) is the message that came with codes.get(i).
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> data = new ArrayList<>();
    private ActivityController<MainActivity> game;

    /**
     * Writes a static field of any visibility through reflection, which is why the receiver is
     * null; an unknown name throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        Field manager = IronSourceManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        // ProcessLifecycleOwner outlives each test, so a manager left over from an earlier test is
        // unregistered first; otherwise it could add its own onPause/onResume calls to the exact
        // list checked at the end of the first test.
        if (manager.get(null) != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver((IronSourceManager) manager.get(null));
        }
        // Nulling each "instance" field makes the next access to these singletons build a fresh
        // object for this test.
        for (Class<?> singleton : Arrays.asList(IronSourceManager.class, AdQualityManager.class, IronSourceMessenger.class)) {
            setStatic(singleton, "instance", null);
        }
        setStatic(IronSource.class, "initialized", false);
        setStatic(IronSource.class, "interstitial", null);
        setStatic(IronSource.class, "rewardedVideo", null);
        // The listener list is emptied in place, so listeners registered by an earlier initialize
        // are not called again.
        Field impressionListeners = IronSource.class.getDeclaredField("impressionDataListeners");
        impressionListeners.setAccessible(true);
        ((List<?>) impressionListeners.get(null)).clear();
    }

    /**
     * The activity is fully set up before the listener is installed, so the tests expect no events
     * from startup itself.
     */
    private void startGame() {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        IronSourceBridge.setListener((event, message) -> {
            codes.add(event);
            data.add(message);
        });
    }

    /**
     * Returns the messages logged under the tag in the order they were logged, or an empty list if
     * nothing used that tag.
     */
    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void adsShowAndReportEveryEvent() throws Exception {
        // The system creates the manifest's androidx.startup provider, which starts ProcessLifecycleOwner, as the app
        // starts. It stays bound to the first app of the JVM, so only this test starts it.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.valtavik.main.androidx-startup");
        startGame();
        // User id and debug flag are set before initialize because initialize reads them: the
        // ad-quality log line reads "user u1 log DEBUG test true" here but "log WARNING test
        // false" in the retry test, where no debug flag is set.
        IronSourceBridge.setUserId("u1");
        IronSourceBridge.setIsDebug(true);
        IronSourceBridge.initialize("app-key");
        // Initialize alone yields two events, the first with an empty message; the rewarded video
        // becomes available without any load call, while the interstitial stays unavailable until
        // loadInterstitial.
        assertEquals(Arrays.asList(0, 1), codes);
        assertEquals("", data.get(0));
        assertEquals("rewarded_video", new JSONObject(data.get(1)).getJSONObject("ad_info").getString("ad_unit"));
        assertTrue(IronSourceBridge.isRewardedVideoAvailable());
        assertFalse(IronSourceBridge.isInterstitialAvailable());

        IronSourceBridge.loadInterstitial();
        assertTrue(IronSourceBridge.isInterstitialAvailable());
        IronSourceBridge.showInterstitial("Lobby");
        assertFalse(IronSourceBridge.isInterstitialAvailable());
        IronSourceBridge.showRewardedVideo("Bonus");
        // Every call above is checked as one sequence. By index into data: 3 holds the
        // interstitial ad_info, 6 carries placement "Lobby", 9 carries placement_id "Bonus" with
        // rewarded ad_info, and 11 carries placement "Bonus"; the trailing code 1 repeats the one
        // that followed initialize.
        assertEquals(Arrays.asList(0, 1, 10, 12, 14, 15, 100, 3, 6, 5, 7, 100, 1), codes);
        JSONObject adInfo = new JSONObject(data.get(3)).getJSONObject("ad_info");
        assertEquals("interstitial", adInfo.getString("ad_unit"));
        // A delta of 0 demands exactly 0.0.
        assertEquals(0.0, adInfo.getDouble("revenue"), 0);
        assertEquals("Lobby", new JSONObject(data.get(6)).getString("placement"));
        assertEquals("Bonus", new JSONObject(data.get(9)).getString("placement_id"));
        assertEquals("rewarded_video", new JSONObject(data.get(9)).getJSONObject("ad_info").getString("ad_unit"));
        assertEquals("Bonus", new JSONObject(data.get(11)).getString("placement"));

        IronSourceBridge.setDynamicUserId("u2");
        IronSourceBridge.enableTestConsole();
        IronSourceBridge.showTestConsole();
        IronSourceBridge.validateIntegration();
        // Exactly two ad-quality lines are expected, so debug, test-console and validation calls
        // must not log under that tag.
        assertEquals(Arrays.asList("initialize app-key user u1 log DEBUG test true", "changeUserId u2"), logged("IronSourceAdQuality"));
        List<String> sdk = logged("IronSource");
        assertTrue(sdk.contains("setUserId u1") && sdk.contains("setAdaptersDebug true") && sdk.contains("setDynamicUserId u2")
                && sdk.contains("setMetaData is_test_suite=enable"));
        // Both entries embed the activity's toString, which shows these calls receive the current
        // game activity.
        assertTrue(sdk.contains("launchTestSuite " + game.get()) && sdk.contains("validateIntegration " + game.get() + ": no adapters"));

        // The app going to the background and back reaches the SDK through ProcessLifecycleOwner.
        game.pause().stop();
        // ProcessLifecycleOwner dispatches the process-level pause after a delay, so the looper is
        // advanced one second to let it fire before the app resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.start().resume();
        List<String> lifecycle = new ArrayList<>();
        for (String message : logged("IronSource")) {
            if (message.startsWith("onPause") || message.startsWith("onResume")) {
                lifecycle.add(message);
            }
        }
        // First onResume comes from the initial start, then one pause and resume from the round
        // trip just made.
        assertEquals(Arrays.asList("onResume " + game.get(), "onPause " + game.get(), "onResume " + game.get()), lifecycle);
    }

    @Test
    public void showingOrLoadingWithoutAnAdReportsTheError() throws Exception {
        startGame();
        IronSourceBridge.loadInterstitial();
        IronSourceBridge.showInterstitial("Lobby");
        IronSourceBridge.showRewardedVideo("Bonus");
        // Without initialize, each call fails and reports an error event (11, 13, 4) instead of
        // throwing.
        assertEquals(Arrays.asList(11, 13, 4), codes);
        assertEquals("{\"error\":{\"error_code\":1,\"error_message\":\"Interstitial load before init\"}}", data.get(0));
        assertEquals(2, new JSONObject(data.get(1)).getJSONObject("error").getInt("error_code"));
        // The rewarded-video failure carries no ad_info, unlike the success messages above.
        assertFalse(new JSONObject(data.get(2)).has("ad_info"));
    }

    @Test
    public void adQualityRetriesAFailedInitThreeTimes() {
        startGame();
        IronSourceBridge.setUserId("u1");
        // With an empty app key, initialization fails; the four identical log lines are the first
        // attempt plus three retries, and none of them reaches the game as an event.
        IronSourceBridge.initialize("");
        assertEquals(Arrays.asList("initialize  user u1 log WARNING test false", "initialize  user u1 log WARNING test false",
                "initialize  user u1 log WARNING test false", "initialize  user u1 log WARNING test false"), logged("IronSourceAdQuality"));
        assertTrue(codes.isEmpty());
    }
}
