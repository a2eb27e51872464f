package com.valtavik.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

public class SharedPreferencesUtils {

    /**
     * @param authorities content provider authorities to query.
     */
    @Nullable
    public static String getSharedData(String[] authorities) {
        return getSharedData(UnityPlayer.currentActivity, authorities);
    }

    public static void setSharedData(String data) {
        CasinoContentProvider.fillInfo(UnityPlayer.currentActivity, data);
    }

    @Nullable
    public static String getSharedData(Context context, String[] authorities) {
        Cursor availablePackageCursor = queryLatestProvider(context, authorities);
        if (availablePackageCursor == null) {
            return null;
        }
        // queryLatestProvider only returns a cursor holding at least one row and already
        // positioned on its first row.
        availablePackageCursor.moveToFirst();
        String value = getColumnValue(availablePackageCursor, "sharedData");
        availablePackageCursor.close();
        return value;
    }

    // Returns the cursor of the provider whose "date" column is the most recent; every other cursor
    // is closed, and the caller closes the one returned.
    @Nullable
    private static Cursor queryLatestProvider(@NonNull Context context, @NonNull String[] authorities) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor latestCursor = null;
        // The latestCursor == null test accepts the first usable provider whatever its date, so
        // even a negative date can win.
        long latestDate = -1;

        for (String authority : authorities) {
            try {
                Cursor cursor = contentResolver.query(buildSharedDataUri(authority), null, null, null, null);
                // Null or empty results are skipped, and a non-null one is closed first.
                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null)
                        cursor.close();
                    continue;
                }

                cursor.moveToFirst();
                int dateIndex = cursor.getColumnIndex("date");
                if (dateIndex < 0) {
                    cursor.close();
                    continue;
                }
                long date = cursor.getLong(dateIndex);

                // A tie needs a strictly greater date to replace the current winner, so for dates
                // 5, 9, 9 the second authority is kept.
                if (latestCursor == null || date > latestDate) {
                    if (latestCursor != null)
                        latestCursor.close();
                    latestCursor = cursor;
                    latestDate = date;
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                // A failing authority is logged and the loop moves on to the next one.
                Log.e("[HWUtils] Failed to find provider: " + authority + ", Exception: " + e);
            }
        }

        return latestCursor;
    }

    @Nullable
    private static String getColumnValue(@NonNull Cursor cursor, @NonNull String columnName) {
        try {
            // Any exception while finding or reading the column is caught, and null is returned.
            return cursor.getString(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
            Log.e("[HWUtils] Failed to get value in column: " + columnName + ", Exception: " + e);
            return null;
        }
    }

    static Uri buildSharedDataUri(String authority) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .appendPath("shareddata")
                .build();
    }
}
