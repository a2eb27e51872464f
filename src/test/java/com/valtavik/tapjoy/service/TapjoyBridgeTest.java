/*
 * Checks the sequence of callbacks TapjoyBridge reports, each recorded as code|placement|message.
 * Before each test the static Tapjoy connected flag and the TapjoyManager singleton are cleared by
 * reflection, so every run starts disconnected with no manager. MainActivity is then set up and
 * the callback installed.
 */
package com.valtavik.tapjoy.service;

import static org.junit.Assert.assertEquals;

import com.tapjoy.Tapjoy;
import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapjoyBridgeTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Writes a static field through reflection, private ones included, by passing null as the
     * target object.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        setStatic(TapjoyManager.class, "instance", null);
        setStatic(Tapjoy.class, "connected", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        TapjoyBridge.setCallback((code, placementName, msg) -> events.add(code + "|" + placementName + "|" + msg));
    }

    @Test
    public void placementIsRequestedAndShown() {
        TapjoyBridge.setUserId("u1");
        TapjoyBridge.setIsDebug(true);
        TapjoyBridge.initialize("sdk-key");
        TapjoyBridge.requestPlacement("Offerwall");
        TapjoyBridge.show("Offerwall");
        // Initialize, request and show, in that order, give five callbacks. The first carries no
        // placement, and every later one names Offerwall with an empty message.
        assertEquals(Arrays.asList("0||", "2|Offerwall|", "4|Offerwall|", "5|Offerwall|", "6|Offerwall|"), events);
    }

    @Test
    public void requestAndShowFailUntilConnectedAndLoaded() {
        TapjoyBridge.show("Offerwall");
        TapjoyBridge.requestPlacement("Offerwall");
        TapjoyBridge.initialize("");
        // Each call made out of order reports a code with a message instead of throwing, and
        // initializing with an empty SDK key gives 1||, all in call order.
        assertEquals(Arrays.asList("7|Offerwall|Placement is not ready.", "3|Offerwall|Tapjoy not connected.", "1||"), events);
    }
}
