/*
 * Opens the system share chooser for text, a zipped log file or a screenshot, and reports the
 * outcome to one static SharingResultListener. Each share call stores its listener first, builds
 * an ACTION_SEND intent, plus an ACTION_VIEW entry for files, and goes through
 * startActivityChooser. That method registers an activity-result handler and launches the chooser
 * with a PendingIntent aimed at ResultReceiver. A picked target arrives as invokeSuccess, the
 * activity result as invokeCancel, and errors as invokeFail. Each invoke method clears the
 * listener, so only the first of them reaches it.
 */
package com.valtavik.sharing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.Log;

import java.io.File;

public class Sharing {
    /**
     * Listener of the most recent share call; null once an outcome has been reported.
     */
    private static SharingResultListener resultListener;

    static void cleanupFile(String path) {
        deleteFile(path);
    }

    /**
     * A missing file counts as already deleted; a failed delete is only logged and never reported
     * to the listener.
     */
    private static void deleteFile(String path) {
        File file = new File(path);

        if (!file.exists()) {
            return;
        }

        if (!file.delete()) {
            Log.w("[Sharing] Can't delete temp file with path: " + path);
        }
    }

    /**
     * Wraps sendIntent in a chooser whose IntentSender broadcasts to ResultReceiver when a target
     * is picked, and lists additionalIntents as extra entries. It starts with request code
     * 1234567, the same code startActivityChooser registers its handler under.
     */
    private static void launchChooser(Intent sendIntent, String dialogTitle, Intent[] additionalIntents) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The chooser fills in the chosen component, so the intent has to stay mutable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        Activity activity = MainActivity.current();
        Intent receiverIntent = new Intent(activity, ResultReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares and
        // updates it in place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, receiverIntent, flags);

        Intent shareIntent = Intent.createChooser(
                sendIntent,
                dialogTitle,
                pendingIntent.getIntentSender());

        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, additionalIntents);
        activity.startActivityForResult(shareIntent, 1234567);
    }

    /**
     * Whatever the result code, the chooser's return counts as a cancel; if ResultReceiver already
     * reported success, the listener is null by now and this does nothing.
     */
    private static void onChooserResult(int resultCode, Intent data) {
        invokeCancel();
    }

    public static void invokeCancel() {
        if (resultListener != null) {
            resultListener.cancel();
        }
        resultListener = null;
    }

    /**
     * The reason is logged even when no listener is waiting.
     */
    public static void invokeFail(String reason) {
        Log.e("[Sharing] " + reason);
        if (resultListener != null) {
            resultListener.fail();
        }
        resultListener = null;
    }

    public static void invokeSuccess(String shareKind) {
        if (resultListener != null) {
            resultListener.success(shareKind);
        }
        resultListener = null;
    }

    public static void shareLink(String link, String text, String subject, String dialogTitle,
                                 SharingResultListener listener) {
        try {
            resultListener = listener;
            // Text "Hi" with link "" gives "Hi", and with link "x" gives "Hi x"; a null link
            // throws here and ends in invokeFail.
            String message = text + (link.isEmpty() ? "" : " " + link);
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, message)
                    .putExtra(Intent.EXTRA_SUBJECT, subject);

            startActivityChooser(intent, dialogTitle, new Intent[]{});
        } catch (Exception e) {
            invokeFail(e.getMessage());
        }
    }

    public static void shareLogs(String path, String text, String subject, String dialogTitle,
                                 SharingResultListener listener) {
        try {
            resultListener = listener;

            File logFile = new File(path);
            // getUriForFile throws when the file isn't under a path configured for this authority,
            // and the catch turns that into invokeFail.
            Uri uri = FileProvider.getUriForFile(
                    MainActivity.current(),
                    MainActivity.current().getPackageName() + ".ImageCacheProvider",
                    logFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND)
                    .setType("application/zip")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Added as an extra chooser entry so the zip can be opened instead of sent.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/zip")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityChooser(shareIntent, dialogTitle, new Intent[] { viewIntent });
        } catch (Exception e) {
            invokeFail(e.getMessage());
        }
    }

    public static void shareScreenshot(
            final String path,
            String text,
            String subject,
            String dialogTitle,
            SharingResultListener listener) {
        try {
            resultListener = listener;
            // The screenshot is first copied into the gallery and the share uses the gallery URI,
            // so the temporary file at path is deleted on both success and failure.
            Gallery.saveImage(path, "image/png", new Gallery.IListener() {
                @Override
                public void onSuccess(Uri uri) {
                    cleanupFile(path);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND)
                            .setType("image/png")
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .putExtra(Intent.EXTRA_TEXT, text)
                            .putExtra(Intent.EXTRA_SUBJECT, subject)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent viewIntent = new Intent()
                            .setAction(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "image/png")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityChooser(shareIntent, dialogTitle, new Intent[] { viewIntent });
                }

                @Override
                public void onFail(String error) {
                    cleanupFile(path);
                    invokeFail("Failed to save image in gallery. Reason: " + error);
                }
            });
        } catch (Exception e) {
            deleteFile(path);
            invokeFail(e.getMessage());
        }
    }
    
    /**
     * Registers the handler before launching, so the result for code 1234567 is routed to
     * onChooserResult.
     */
    public static void startActivityChooser(Intent sendIntent, String dialogTitle,
                                            Intent[] additionalIntents) {
        MainActivity.current().listenToActivityResult(1234567, (resultCode, data) -> {
            onChooserResult(resultCode, data);
        });
        launchChooser(sendIntent, dialogTitle, additionalIntents);
    }
}
