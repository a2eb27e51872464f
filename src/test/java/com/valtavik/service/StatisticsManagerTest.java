/*
 * Verifies that a statistics event is saved to StatisticManagerJava.json in external files storage
 * and removed from it only after delivery to a local StatisticsServer. Static manager state is
 * reset by reflection to mimic a process restart while the file survives, so the second
 * initCallbacks() call finds the saved event and sends it. awaitSending() comes after each send so
 * the file is read once the executor's work is done.
 */
package com.valtavik.service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;

import com.valtavik.host.StatisticsServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the manager's saved queue, read by the test as a JSON array with one element per
     * unsent event.
     */
    private final File file = new File(context.getExternalFilesDir(null), "StatisticManagerJava.json");

    @Before
    public void setUp() {
        // An installed app is always signed; UDID reads the signatures for each event.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        // Installed as UnityPlayer.currentActivity before any manager call in the test.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        restart();
    }

    /** A new process: the manager's static state is gone, its file stays. */
    private static void restart() {
        // Clearing initialized and the pendingMessages list drops what a new process would not
        // have, while the file on disk is left as it is.
        ReflectionHelpers.setStaticField(StatisticsManager.class, "initialized", false);
        ReflectionHelpers.<List<?>>getStaticField(StatisticsManager.class, "pendingMessages").clear();
    }

    private static void awaitSending() throws Exception {
        // Blocks until an empty task submitted to the manager's executor has run; the assertions
        // after each call rely on earlier sending work being finished by then.
        ReflectionHelpers.<ExecutorService>getStaticField(StatisticsManager.class, "executor").submit(() -> { }).get();
    }

    private JSONArray saved() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void eventsStayInTheFileUntilTheServerAnswers200() throws Exception {
        StatisticsManager.StatisticsManagerCallbacks callbacks = new StatisticsManager.StatisticsManagerCallbacks() {
            @Override
            public String getSessionID() {
                return "session-7";
            }

            @Override
            public String getDefaultSessionID() {
                return "default-7";
            }
        };
        StatisticsManager.initCallbacks(callbacks);
        StatisticsManager.LogPush(context, Map.of("push_id", "3"));
        awaitSending();
        // No server is listening yet, so the event remains as the file's single entry.
        assertEquals(1, saved().length());

        restart();
        // The server must be up before initCallbacks() runs, since that second initialization is
        // what resends the saved event.
        StatisticsServer server = new StatisticsServer(8089);
        try {
            StatisticsManager.initCallbacks(callbacks);
            // Waits up to 30 seconds for the server to receive an event and parses its text.
            JSONObject event = new JSONObject(server.events.poll(30, SECONDS));
            awaitSending();

            assertEquals(2304, event.getInt("event_type"));
            assertEquals("session-7", event.getString("session_id"));
            assertEquals("default-7", event.getString("client_sid"));
            assertEquals("3", event.getJSONObject("params").getString("push_id"));
            // After the send completes the file holds an empty array, so the delivered event was
            // removed.
            assertEquals(0, saved().length());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for later
            // tests.
            server.stop();
        }
    }
}
