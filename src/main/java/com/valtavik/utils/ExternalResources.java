/*
 * Resolves resources by name against the package that owns R.string.missing_lang, which may differ
 * from the app's package. When a name is missing there, it retries in the app package. Failures
 * show up as id 0, as null, or as the missing_lang text for translation keys.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.valtavik.activities.MainActivity;
import com.valtavik.main.R;

public class ExternalResources {
  private static String packageName;
  private static boolean useFallbackPackage = false;

  @NonNull
  public static String getPackage(@NonNull Context context) {
    // Resolved from the first context and cached for the process. useFallbackPackage is set only
    // here, and getIdentifier evaluates getPackage before reading the flag.
    if (packageName == null) {
      packageName = context.getResources().getResourcePackageName(R.string.missing_lang);
      useFallbackPackage = !context.getPackageName().equals(packageName);
    }
    return packageName;
  }
  public static int getIdentifier(@NonNull Context context, String name, String type) {
    var identifier = context.getResources().getIdentifier(name, type, getPackage(context));
    // The second lookup runs only when the resource package differs; 0 still means the name was
    // found in neither package.
    if (identifier == 0 && useFallbackPackage) identifier = context.getResources().getIdentifier(name, type, context.getPackageName());
    return identifier;
  }
  @Nullable public static String   getString  (String name)                   { return getString  (MainActivity.current(), name); }
  public static       int          getIdentifier(String name, String type)    { return getIdentifier(MainActivity.current(), name, type); }
  @Nullable public static Drawable getDrawable(String name)  { return getDrawable(MainActivity.current(), name); }

  @StringRes
  public static int getTextId(@NonNull Context context, String key) {
    var id = getIdentifier(context, key, "string");
    if (id == 0) {
      Log.e(String.format("MISSING LANG: %s", key));
      // A missing translation key is logged and shows the missing_lang text instead of failing.
      id = R.string.missing_lang;
    }
    return id;
  }

  @Nullable
  public static String getString(@NonNull Context context, String name)
  {
    int id = getIdentifier(context, name, "string");
    if (id == 0)
    {
      Log.e(String.format("String '%s' not found", name));
      return null;
    }

    Resources resources = context.getResources();
    return resources.getString(id);
  }
  
  @Nullable
  public static Drawable getDrawable(@NonNull Context context, String name)
  {
    int id = getIdentifier(context, name, "drawable");
    if (id == 0)
    {
      Log.e(String.format("Drawable '%s' not found", name));
      return null;
    }

    Resources resources = context.getResources();
    return resources.getDrawable(id);
  }

}
