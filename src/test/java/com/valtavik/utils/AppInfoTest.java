/*
 * Covers app-level helpers once MainActivity is running: AppInfo's icon, version and
 * streaming-assets path, ActivityProvider's current activity, ExternalResources lookups and their
 * fallbacks, and Utils size conversion and resource decoding. Each test builds a fresh activity,
 * which ActivityProvider is expected to report as current.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void appInfoGivesIconVersionAndAssetsPath() {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // Only the first four bytes of the icon are compared; they begin the PNG file signature,
        // so the icon comes back PNG-encoded.
        assertArrayEquals(png, Arrays.copyOf(AppInfo.getAppIcon(), 4));
        assertEquals("1.0", AppInfo.getVersion());
        // A jar: URL into the app's package file, with the assets folder as the entry path.
        assertEquals("jar:file://" + activity.getPackageResourcePath() + "!/assets", AppInfo.getStreamingAssetsPath());
        assertSame(activity, ActivityProvider.current());
    }

    @Test
    public void externalResourcesFindNamesAndFallBackToMissingLang() {
        assertEquals("com.valtavik.main", ExternalResources.getPackage(activity));
        assertEquals("Casino", ExternalResources.getString("custom_app_name"));
        // An unknown name yields null from getString but the missing_lang string id from
        // getTextId.
        assertNull(ExternalResources.getString("no_such_string"));
        assertEquals(R.string.missing_lang, ExternalResources.getTextId(activity, "no_such_string"));
        assertEquals(R.drawable.clear_text_field, ExternalResources.getIdentifier("clear_text_field", "drawable"));
        assertNotNull(ExternalResources.getDrawable("unity_static_splash"));
    }

    @Test
    public void utilsConvertSizesAndDecodeResources() {
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(10 * density, Utils.convertDpToPx(activity, 10), 0.001);
        ShadowSystemProperties.override("ro.sf.lcd_density", "480");
        // With lcd_density overridden to 480, 10 becomes 30, a factor of 3 that equals 480 over
        // Android's 160 baseline density; a size of -1 comes back unchanged.
        assertEquals(30, Utils.convertTextSize(activity, 10), 0.001);
        assertEquals(-1, Utils.convertTextSize(activity, -1), 0);
        Bitmap splash = Utils.tryDecodeResource(activity, "unity_static_splash");
        assertEquals(16, splash.getWidth());
        // A resource name that does not exist decodes to null instead of throwing.
        assertNull(Utils.tryDecodeResource(activity, "no_such_image"));
        Bitmap colour = Utils.drawableToBitmap(activity, new ColorDrawable(0xFF00FF00));
        // A ColorDrawable has no intrinsic size, and the bitmap made from it is 1 pixel wide.
        assertEquals(1, colour.getWidth());
    }
}
