/*
 * Static app facts for the Unity side: the icon as PNG bytes, the BuildConfig version name, and a
 * jar URL to the assets of whichever APK holds the resources. getStreamingAssetsPath asks
 * ExternalResources for the resource package. When that differs from the app package, it uses the
 * version code and package suffix to locate a split APK.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valtavik.activities.MainActivity;
import com.unity3d.player.BuildConfig;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AppInfo {

  private static String cachedVersion;

  private static int getVersionCode(@NonNull Context context) {
    // Returns 0 when the package lookup fails, and the split path below then points at a directory
    // named 0.
    int code = 0;
    try {
      code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException exception) {
      exception.printStackTrace();
      Log.e("Failed to get version code: " + exception);
    }
    return code;
  }

  private static String getPackageSuffix(@NonNull Context context) {
    var fullPackage = ExternalResources.getPackage(context);
    // Strips the app package and its dot: app a.b with resources in a.b.res gives res. The
    // resource package must extend the app package.
    return fullPackage.substring(context.getPackageName().length() + 1);
  }

  public static byte[] getAppIcon() {
    Context context = UnityPlayer.currentActivity;
    Drawable drawable = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    Bitmap bitmap = Utils.drawableToBitmap(context.getApplicationContext(), drawable);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

    return stream.toByteArray();
  }

  // When resources come from a split package, points at the verified split APK;
  // falls back to the base APK if that file does not exist.
  public static String getStreamingAssetsPath() {
    var activity = MainActivity.current();
    var myPackage = activity.getPackageName();
    var resourcePackage = ExternalResources.getPackage(activity);
    var unityFs = "jar:file://";
    var assetsDir = "/assets";
    String apkPath;
    if (myPackage.equals(resourcePackage)) {
      apkPath = MainActivity.current().getPackageResourcePath();
    } else {
      var filesDir = activity.getFilesDir();
      var splitcompat = new File(filesDir, "splitcompat");
      var versionCode = new File(splitcompat, Integer.toString(getVersionCode(activity)));
      // Builds filesDir/splitcompat/<versionCode>/verified-splits/<suffix>.apk.
      var apkFile = new File(versionCode, String.format("verified-splits/%s.apk", getPackageSuffix(activity)));
      apkPath = apkFile.getAbsolutePath();
      Log.i("Tried an apk file here: " + apkPath + ", exists: " + apkFile.exists());
      if (!apkFile.exists()) {
        apkPath = MainActivity.current().getPackageResourcePath();
      }
    }
    var streamingAssetsPath = unityFs + apkPath + "!" + assetsDir;
    Log.i("Streaming assets path is now: " + streamingAssetsPath);
    return streamingAssetsPath;
  }

  public static String getVersion() {
    // Only a non-empty version is cached; after a failure the empty result is returned and the
    // reflection runs again on the next call.
    if (!TextUtils.isEmpty(cachedVersion)) return cachedVersion;

    String version = "";
    try {
      version = (String) BuildConfig.class.getDeclaredField("VERSION_NAME").get(null);
      cachedVersion = version;
    } catch (IllegalAccessException | NoSuchFieldException e) {
      e.printStackTrace();
      Log.e("Failed to get version: " + e);
    }
    return version;
  }
}
