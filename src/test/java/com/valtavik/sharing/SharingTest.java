/*
 * Exercises the sharing entry points against MainActivity and records each SharingResultListener
 * callback as a string in events. Each share call is expected to start a chooser activity for
 * result that wraps an ACTION_SEND intent. chooser() checks that wrapper and its MIME type, and
 * the tests then feed results back through the activity to see which callback fires. write()
 * places files in different app directories to show which ones the file provider can serve. The
 * gallery tests register an output stream for the MediaStore row the insert produces, so the
 * copied bytes have somewhere to go.
 */
package com.valtavik.sharing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * Five bytes of file content; their count is checked as the provider's reported SIZE and their
     * values against what reaches the gallery.
     */
    private static final byte[] BYTES = {1, 2, 3, 4, 5};
    /**
     * Shared by the sharing listener and the gallery listener in saveImage, so an empty list means
     * no callback fired at all.
     */
    private final List<String> events = new ArrayList<>();
    private final SharingResultListener listener = new SharingResultListener() {
        @Override
        public void success(String shareKind) {
            events.add("success " + shareKind);
        }

        @Override
        public void cancel() {
            events.add("cancel");
        }

        @Override
        public void fail() {
            events.add("fail");
        }
    };
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Creates or overwrites dir/name with BYTES and returns the file; its directory decides which
     * path the share takes.
     */
    private File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), BYTES);
        return file;
    }

    /** The chooser started for result, with the share intent it wraps. */
    private ShadowActivity.IntentForResult chooser(String type) {
        // Takes the next activity started for result, so each call consumes one recorded start and
        // a second chooser() would look at the following one.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234567, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The typed getParcelableExtra overload exists from API 33 onward, so the emulated runtime
        // must be at least that level.
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return started;
    }

    @Test
    public void shareLinkReportsThePickedPackage() throws Exception {
        Sharing.shareLink("https://example.com", "Play", "Subject", "Share via", listener);
        ShadowActivity.IntentForResult started = chooser("text/plain");
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // The message is the title and the link joined by a single space.
        assertEquals("Play https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Share via", started.intent.getStringExtra(Intent.EXTRA_TITLE));

        // The chooser tells ResultReceiver the pick, then returns to the activity.
        IntentSender sender = started.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class);
        // Sending the chosen component through the chooser's IntentSender mimics the chooser's
        // report, and idling the main looper delivers it before the activity result arrives.
        sender.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.example.mail", "com.example.mail.Send")), null, null);
        shadowOf(getMainLooper()).idle();
        // Success is reported only after RESULT_OK comes back, and it carries the package of the
        // chosen component rather than its class name.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("success com.example.mail"), events);
    }

    @Test
    public void dismissedChooserReportsCancel() {
        // With an empty link the text is the title alone, with no trailing space.
        Sharing.shareLink("", "Play", "Subject", "Share via", listener);
        ShadowActivity.IntentForResult started = chooser("text/plain");
        assertEquals("Play", started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        // A canceled result with no chooser pick yields cancel rather than fail.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel"), events);
    }

    @Test
    public void shareLogsOffersTheZipThroughTheFileProvider() throws Exception {
        // Written under getExternalFilesDir, which the provider can serve; compare the private
        // directory used in the failure test.
        File zip = write(activity.getExternalFilesDir(null), "logs.zip");
        Sharing.shareLogs(zip.getPath(), "Logs", "Subject", "Send logs", listener);
        ShadowActivity.IntentForResult started = chooser("application/zip");
        Uri uri = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The stream is a content URI from the app's provider, not a file URI.
        assertEquals("com.valtavik.main.ImageCacheProvider", uri.getAuthority());
        // An ACTION_VIEW intent on the same URI is offered as the first extra chooser entry.
        Intent view = (Intent) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        // Querying the provider URI returns the OpenableColumns a receiving app would read: the
        // original file name and its length of 5 bytes.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("logs.zip", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(BYTES.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
        // Starting the chooser alone fires no listener callback; the outcome waits for the
        // activity result.
        assertEquals(List.of(), events);
    }

    @Test
    public void shareLogsOutsideTheProviderPathsFails() throws Exception {
        // A file under getDir("private") is outside the provider's paths, so the share fails
        // synchronously and no chooser is started.
        File zip = write(activity.getDir("private", 0), "logs.zip");
        Sharing.shareLogs(zip.getPath(), "Logs", "Subject", "Send logs", listener);
        assertEquals(List.of("fail"), events);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareScreenshotSharesTheGalleryCopyAndDropsTheFile() throws Exception {
        File png = write(activity.getCacheDir(), "shot.png");
        // Registering a stream for the first MediaStore row lets the insert write the copy; the
        // row URI ends in /1 because it is the first insert in this resolver.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        Sharing.shareScreenshot(png.getPath(), "Look", "Subject", "Share shot", listener);
        Intent send = chooser("image/png").intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The source PNG in the cache directory is deleted once the gallery copy exists.
        assertFalse(png.exists());
    }

    @Test
    public void saveImageStoresTheFileInTheAppAlbum() throws Exception {
        File png = write(activity.getCacheDir(), "shot.png");
        Uri expected = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(expected, stored);
        List<Uri> saved = new ArrayList<>();
        Gallery.saveImage(png.getPath(), "image/png", new Gallery.IListener() {
            @Override
            public void onSuccess(Uri uri) {
                saved.add(uri);
            }

            @Override
            public void onFail(String error) {
                events.add("fail " + error);
            }
        });
        // The listener is called synchronously with the inserted row's URI, and the row's stream
        // receives the file bytes unchanged.
        assertEquals(List.of(expected), saved);
        assertArrayEquals(BYTES, stored.toByteArray());
        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The insert places the image in the Casino album under Pictures and keeps the file name
        // as DISPLAY_NAME.
        assertEquals("Pictures/Casino", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("Casino", values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        assertEquals("shot.png", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // DATE_TAKEN is in milliseconds, DATE_ADDED in seconds.
        assertEquals(values.getAsLong(MediaStore.Images.Media.DATE_TAKEN) / 1000, (long) values.getAsLong(MediaStore.Images.Media.DATE_ADDED));
    }
}
