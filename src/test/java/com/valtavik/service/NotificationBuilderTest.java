/*
 * Checks how NotificationBuilder chooses between its custom view layout and the standard style,
 * and how it applies the sound and big-view switches. setUp serves a small PNG from a local HTTP
 * server so the background image fields point to a real URL. Each notification is posted with push
 * id 5 and read back from the shadow NotificationManager.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.valtavik.activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBuilderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = context.getSystemService(NotificationManager.class);
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        // An 8x4 PNG, encoded once and served for every request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on the loopback address; the tests read it back
        // from getAddress.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/bg.png", exchange -> {
            // The declared length equals the bytes written, so the client reads the whole image.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    private Notification show(JSONObject data) throws Exception {
        // put returns the same object, so push_id 5 is added to the caller's JSON; each later call
        // replaces the notification with that id, which is why every result is kept before the
        // next show.
        NotificationBuilder.buildNotification(context, data.put("push_id", 5), MainActivity.class, null);
        return shadowOf(manager).getNotification(5);
    }

    @Test
    public void completeContentUsesTheCustomViewOtherwiseTheStandardStyle() throws Exception {
        String background = "http://127.0.0.1:" + images.getAddress().getPort() + "/bg.png";

        // With both background images and a valid colour, the custom layout supplies both the
        // normal and the expanded view.
        Notification custom = show(new JSONObject().put("title", "Jackpot").put("m_bg", background).put("m_bgB", background).put("titleColor", "#ff0000"));
        assertNotNull(custom.contentView);
        assertNotNull(custom.bigContentView);

        // A colour that cannot be parsed falls back to the standard style, the same as a
        // notification without a background.
        Notification badColour = show(new JSONObject().put("title", "Jackpot").put("m_bg", background).put("titleColor", "reddish"));
        Notification noBackground = show(new JSONObject().put("title", "Jackpot").put("bigText", "Spin now"));
        for (Notification standard : new Notification[] {badColour, noBackground}) {
            assertNull(standard.contentView);
            assertTrue(standard.extras.containsKey(Notification.EXTRA_BIG_TEXT));
        }
        assertEquals("Spin now", noBackground.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void soundAndBigViewFollowTheSwitches() throws Exception {
        // Turning sound off creates the "quiet" channel with no sound, and turning the big view
        // off leaves out the big-text extra.
        Notification plain = show(new JSONObject().put("channel_id", "quiet").put("sound", false).put("bigview_enabled", false));

        assertNull(manager.getNotificationChannel("quiet").getSound());
        assertTrue(!plain.extras.containsKey(Notification.EXTRA_BIG_TEXT));
    }
}
