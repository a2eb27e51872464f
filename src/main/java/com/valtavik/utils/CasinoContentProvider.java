package com.valtavik.utils;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CasinoContentProvider extends ContentProvider
{
  public static final String SHARED_DATA = "shareddata";

  public static final String PREF_SHARED_DATA = "sharedData";
  public static final String PREF_DATE = "date";

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(@NonNull Uri uri)
  {
    ProviderInfo pi = findProviderInfo();
    if (pi == null) {
      return "";
    }

    // Yields vnd.android.cursor.item/vnd.<authority>.shareddata, the item type for a single-row
    // result.
    return String.format("%s/vnd.%s.%s", ContentResolver.CURSOR_ITEM_BASE_TYPE, pi.authority, SHARED_DATA);
  }

  @Nullable
  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    if (matchesSharedDataUri(uri) && getContext() != null) {
      SharedPreferences settings = getContext().getSharedPreferences("casino." + SHARED_DATA, Context.MODE_PRIVATE);
      MatrixCursor cursor = new MatrixCursor(new String[] { PREF_SHARED_DATA, PREF_DATE });

      // Until fillInfo has run, the cursor has its two columns but no rows.
      if (settings.contains(PREF_SHARED_DATA)) {
        cursor.addRow(new Object[] { settings.getString(PREF_SHARED_DATA, null), settings.getLong(PREF_DATE, 0) });
      }

      return cursor;
    }

    // Other URIs, or a provider with no context, get null rather than an empty cursor.
    return null;
  }

  @Nullable
  @Override
  public Uri insert(@NonNull Uri uri, ContentValues values)
  {
    return null;
  }

  @Override
  public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }

  @Override
  public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }

  private ProviderInfo findProviderInfo()
  {
    // The authority is not hard-coded; it is read from this provider's manifest entry, so getType
    // and query follow whatever is declared there.
    ComponentName componentName = new ComponentName(getContext(), CasinoContentProvider.class.getCanonicalName());
    try {
      return getContext().getPackageManager().getProviderInfo(componentName, PackageManager.MATCH_DEFAULT_ONLY);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("[CasinoContentProvider] Failed to get type. Provider info not found. Exception: " + e.getMessage());
    }
    return null;
  }

  private Boolean matchesSharedDataUri(Uri uri)
  {
    ProviderInfo pi = findProviderInfo();
    if (pi == null) {
      return false;
    }

    Uri sharedDataUri = new Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(pi.authority)
        .appendPath(SHARED_DATA)
        .build();

    // Exact equality, so an extra path segment or a query parameter on the incoming URI makes
    // query return null.
    return uri.equals(sharedDataUri);
  }

  public static void fillInfo(Context context, String info)
  {
    SharedPreferences settings = context.getSharedPreferences("casino." + SHARED_DATA, Context.MODE_PRIVATE);
    // apply writes asynchronously; the date is milliseconds since the epoch, taken when fillInfo
    // is called.
    settings.edit()
        .putString(PREF_SHARED_DATA, info)
        .putLong(PREF_DATE, System.currentTimeMillis())
        .apply();
  }
}
