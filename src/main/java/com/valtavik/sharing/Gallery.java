/*
 * Copies an image file into the shared Pictures collection, under a folder named after the app,
 * and hands the resulting content URI to an IListener. saveImage builds one ContentValues map and
 * picks a route by API level. From Android Q on, the MediaStore row is inserted first with a
 * RELATIVE_PATH and the bytes are streamed into it. Below Q, write permission is requested, the
 * file is copied into the public Pictures directory, the row is inserted with its DATA path, and a
 * media scan reports the result. Each route reports through onSuccess or onFail.
 */
package com.valtavik.sharing;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.ExternalResources;
import com.valtavik.utils.Log;
import com.valtavik.utils.PermissionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class Gallery {
    /**
     * Receives the outcome: the content URI of the saved image, or an error text, which is null
     * when it comes from an exception without a message.
     */
    public interface IListener {
        void onSuccess(Uri uri);
        void onFail(String error);
    }

    /**
     * Called from the permission callback once access is granted; it forwards straight to the
     * pre-Q public-directory copy.
     */
    static void saveAfterPermission(String path, ContentResolver resolver, ContentValues value,
            String appName, String mime, IListener listener) {
        saveToPublicDirectory(path, resolver, value, appName, mime, listener);
    }

    /**
     * Fills the columns both routes share; each route then adds its own location column to this
     * same map before inserting it.
     */
    private static ContentValues buildImageValues(String path, String appName, String mime) {
        ContentValues value = new ContentValues();

        // One timestamp is reused for all three date columns so they agree exactly; DATE_TAKEN
        // is in milliseconds, DATE_ADDED and DATE_MODIFIED in seconds.
        long time = new Date().getTime();
        // With time = 5,250 ms, DATE_ADDED and DATE_MODIFIED become 5 and DATE_TAKEN stays 5,250.
        value.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        value.put(MediaStore.Images.Media.DATE_TAKEN, time);
        value.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000);
        value.put(MediaStore.Images.Media.MIME_TYPE, mime);

        // The bucket id is derived from the app name, so every save under the same name lands in
        // the same bucket.
        value.put(MediaStore.Images.Media.BUCKET_ID, appName.hashCode());
        value.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, appName);
        // Only the last path segment is kept, e.g. "/cache/shot.png" becomes "shot.png".
        value.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        return value;
    }

    private static void notifySaved(IListener listener, String path, Uri savedUri) {
        Log.i("[Sharing] Gallery. Saved with uri: " + savedUri);
        listener.onSuccess(savedUri);
    }

    /**
     * Android Q and later: inserting the row first makes MediaStore allocate the target, and the
     * source bytes are then copied into that URI. No storage permission is requested on this
     * route.
     */
    private static void saveViaMediaStore(String path, ContentResolver resolver,
                                          ContentValues value, String appName, IListener listener) {
        File dest = new File(Environment.DIRECTORY_PICTURES, appName);

        value.put(MediaStore.Images.Media.RELATIVE_PATH, dest.getPath());
        Log.i("[Sharing] Gallery. Saving to " + dest.getPath());
        Uri out = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);

        // insert returns null when the provider can't create the row; nothing has been written yet
        // at this point.
        if (out == null) {
            listener.onFail("Can't create uri");
            return;
        }

        try {
            // openOutputStream may return null; copyFileToStream turns that into an IOException
            // whose message reaches onFail.
            OutputStream stream = resolver.openOutputStream(out);
            copyFileToStream(path, stream);
        }
        catch (Exception e) {
            listener.onFail(e.getMessage());
            return;
        }

        Log.i("[Sharing] Gallery. Saved with uri: " + out);
        listener.onSuccess(out);
    }

    /**
     * Pre-Q route: asks MainActivity's PermissionManager for write access and continues only when
     * the callback reports success. The save runs inside that callback, so its exceptions are
     * caught there rather than by saveImage.
     */
    private static void saveWithStoragePermission(String path, ContentResolver resolver, ContentValues value, String appName, String mime, IListener listener) {
        MainActivity.current().getPermissionManager().requestPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionManager.PermissionListener() {
                    @Override
                    public void onSuccess(boolean success) {
                        if (!success) {
                            listener.onFail("Permission not granted");
                            return;
                        }

                        try {
                            saveAfterPermission(path, resolver, value, appName, mime, listener);
                        } catch (Exception e) {
                            listener.onFail(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Creates Pictures/<appName> on external storage when missing, copies the file there,
     * registers it with an insert carrying its absolute DATA path, then scans it. Because the copy
     * comes first, the inserted row points at a file already written.
     */
    private static void saveToPublicDirectory(String path, ContentResolver resolver, ContentValues value, String appName, String mime, IListener listener) {
        File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File appPath = new File(dest, appName);
        // mkdirs is only tried when the folder is absent; a false result stops the save before any
        // bytes are written.
        if (!appPath.exists()) {
            if (!appPath.mkdirs()) {
                listener.onFail("Can't create public directory");
                return;
            }
        }
        // The target keeps the source file name, so a second save with the same name overwrites
        // the same file.
        File fileDest = new File(appPath, new File(path).getName());

        value.put(MediaStore.Images.Media.DATA, fileDest.getAbsolutePath());
        Log.i("[Sharing] Gallery. Saving to " + fileDest.getPath());

        try {
            OutputStream outputStream = new FileOutputStream(fileDest);
            copyFileToStream(path, outputStream);
        }
        catch (Exception e) {
            listener.onFail(e.getMessage());
            return;
        }

        Uri out = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);

        if (out == null) {
            listener.onFail("Can't create uri");
            return;
        }

        // The scan is what makes the new file show up in gallery apps; success is reported from
        // its callback with the URI the scanner returns, or with the one from insert when the
        // scan gives none.
        MediaScannerConnection.scanFile(
                MainActivity.current(),
                new String[]{ fileDest.getAbsolutePath() }, new String[]{ mime },
                (scannedPath, uri) -> notifySaved(listener, scannedPath, uri != null ? uri : out)
        );
    }

    /**
     * Streams pathFrom into to in 4096-byte chunks; the try-with-resources owns to and closes it
     * whether or not the copy succeeds. A 10,000-byte file is written as 4096, 4096 and 1808
     * bytes, and the loop ends when read returns -1. Each failure, including a missing source
     * file, is rethrown as an IOException with a fixed message.
     */
    private static void copyFileToStream(String pathFrom, OutputStream to) throws IOException {
        if (to == null) {
            throw new IOException("Can't open output stream");
        }

        try (OutputStream stream = to) {
            try (FileInputStream input = new FileInputStream(pathFrom)) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) > 0) {
                    stream.write(buffer, 0, length);
                }
                stream.flush();
            }
        } catch (OutOfMemoryError e) {
            throw new IOException("Out of memory while writing to stream");
        } catch (Exception e) {
            throw new IOException("Can't write to uri");
        }
    }

    /**
     * Entry point: the folder and bucket name come from ExternalResources under custom_app_name,
     * and without it nothing is saved. Exceptions thrown directly by either route are reported
     * through onFail.
     */
    public static void saveImage(String path, String mime, IListener listener) {
        String appName = ExternalResources.getString("custom_app_name");

        if (appName == null) {
            listener.onFail("Can't get app name");
            return;
        }

        ContentValues value = buildImageValues(path, appName, mime);
        ContentResolver resolver = MainActivity.current().getContentResolver();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(path, resolver, value, appName, listener);
            }
            else {
                saveWithStoragePermission(path, resolver, value, appName, mime, listener);
            }
        }
        catch (Exception e) {
            listener.onFail(e.getMessage());
        }
    }
}
