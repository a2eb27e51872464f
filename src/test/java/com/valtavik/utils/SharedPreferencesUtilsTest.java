/*
 * Checks how SharedPreferencesUtils reads a shared string through content providers named by
 * authority. One test goes through the provider the app registers: it stores a value and reads it
 * back, then checks the item MIME type and that a longer path gets no cursor. The other registers
 * fake providers whose rows may carry a date column, and checks that the newest value wins and
 * that every cursor opened is closed.
 */
package com.valtavik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valtavik.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {
    /**
     * The first authority has no provider behind it, so a lookup has to move past it to the
     * second.
     */
    private static final String[] AUTHORITIES = {"no.such.authority", "com.valtavik.main.shareddata"};

    @Test
    public void sharedDataGoesThroughTheRegisteredProvider() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The overload without a context returns null here, before any value has been set.
        assertNull(SharedPreferencesUtils.getSharedData(AUTHORITIES));
        SharedPreferencesUtils.setSharedData("magic-1");
        assertEquals("magic-1", SharedPreferencesUtils.getSharedData(activity, AUTHORITIES));
        // The item MIME type is built from the authority followed by "shareddata".
        assertEquals("vnd.android.cursor.item/vnd.com.valtavik.main.shareddata.shareddata",
                activity.getContentResolver().getType(SharedPreferencesUtils.buildSharedDataUri(AUTHORITIES[1])));
        // Only the exact shared-data URI is served; one extra path segment yields no cursor at
        // all.
        assertNull(activity.getContentResolver().query(SharedPreferencesUtils.buildSharedDataUri(AUTHORITIES[1]).buildUpon()
                .appendPath("other").build(), null, null, null, null));
    }

    @Test
    public void everyCursorQueriedIsClosed() {
        List<Cursor> cursors = new ArrayList<>();
        // Each provider's date is its name's length; "two" ties with "one" and "three" is newer.
        String[] authorities = {"empty", "nodate", "one", "two", "three"};
        for (String authority : authorities) {
            // Each fake provider builds a fresh cursor per query and records it, so the test can
            // later check that the caller closed it.
            ShadowContentResolver.registerProviderInternal(authority, new CasinoContentProvider() {
                @Override
                public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    // "nodate" lacks the date column and "empty" returns no row, so the lookup
                    // must get past both shapes without failing.
                    MatrixCursor cursor = new MatrixCursor(authority.equals("nodate") ? new String[] {"sharedData"} : new String[] {"sharedData", "date"});
                    if (!authority.equals("empty"))
                        cursor.addRow(authority.equals("nodate") ? new Object[] {authority} : new Object[] {authority, authority.length()});
                    cursors.add(cursor);
                    return cursor;
                }
            });
        }
        // The highest date wins: "three" has 5, while "one" and "two" have 3; "empty" has no row
        // and "nodate" has no date, so neither can win.
        assertEquals("three", SharedPreferencesUtils.getSharedData(RuntimeEnvironment.getApplication(), authorities));
        // Five cursors means every provider was queried, even after rows had been found.
        assertEquals(5, cursors.size());
        for (Cursor cursor : cursors)
            assertTrue(cursor.isClosed());
    }
}
