/*
 * Checks the refresh-rate report against a simulated default display that offers three modes: two
 * at 1080x1920 (60 and 90 Hz) and one at 720x1280 (120 Hz). The modes are installed and the
 * activity is set up, then the JSON text from RefreshRateDataCollector.getInfo() is parsed and its
 * current, alternatives, supported and all-modes fields are asserted.
 */
package com.valtavik.service;

import static org.junit.Assert.assertEquals;

import android.view.Display;

import com.valtavik.activities.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RefreshRateDataCollectorTest {
    @Test
    public void reportsTheDisplayModesOfTheRunningActivity() throws Exception {
        // The modes are registered before the activity is built, so they are in place when it
        // starts; ids 0, 1 and 2 keep the three entries distinct.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                ShadowDisplayManager.ModeBuilder.modeBuilder(0).setWidth(1080).setHeight(1920).setRefreshRate(60).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(1).setWidth(1080).setHeight(1920).setRefreshRate(90).build(),
                ShadowDisplayManager.ModeBuilder.modeBuilder(2).setWidth(720).setHeight(1280).setRefreshRate(120).build());
        Robolectric.buildActivity(MainActivity.class).setup();

        // getInfo() returns JSON text, which is parsed here so fields can be read by name.
        JSONObject json = new JSONObject(RefreshRateDataCollector.getInfo());
        assertEquals(60, json.getDouble("native_current"), 0.01);
        assertEquals(0, json.getJSONArray("native_alternatives").length());
        assertEquals(60, json.getJSONArray("native_supported").getDouble(0), 0.01);
        // Every mode's rate, whatever its resolution, once each.
        JSONArray all = json.getJSONArray("native_all_modes");
        Set<Double> rates = new HashSet<>();
        for (int i = 0; i < all.length(); i++) {
            rates.add(all.getDouble(i));
        }
        // Comparing as a set ignores order, and the length check of 3 then rules out a repeated
        // rate.
        assertEquals(Set.of(60.0, 90.0, 120.0), rates);
        assertEquals(3, all.length());
    }
}
