package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {
    private static final String[] AUTHORITIES = {"no.such.authority", "com.valtavik.main.shareddata"};

    @Test
    public void sharedDataGoesThroughTheRegisteredProvider() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(SharedPreferencesUtils.getSharedData(AUTHORITIES));
        SharedPreferencesUtils.setSharedData("magic-1");
        assertEquals("magic-1", SharedPreferencesUtils.getSharedData(activity, AUTHORITIES));
        assertEquals("vnd.android.cursor.item/vnd.com.valtavik.main.shareddata.shareddata",
                activity.getContentResolver().getType(SharedPreferencesUtils.buildSharedDataUri(AUTHORITIES[1])));
        assertNull(activity.getContentResolver().query(SharedPreferencesUtils.buildSharedDataUri(AUTHORITIES[1]).buildUpon()
                .appendPath("other").build(), null, null, null, null));
    }
}
