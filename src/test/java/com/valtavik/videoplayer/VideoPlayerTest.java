package com.valtavik.videoplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.valtavik.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Listener reports in arrival order, errors prefixed with "error ".
     */
    private final List<String> events = new ArrayList<>();
    private final VideoPlayer.Listener listener = new VideoPlayer.Listener() {
        @Override
        public void onErrorOccurred(String message) {
            events.add("error " + message);
        }

        @Override
        public void onLoaded() {
            events.add("loaded");
        }
    };
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric has no decoders of its own: a pass-through VP8 decoder lets the renderer run.
        MediaFormat format = MediaFormat.createVideoFormat("video/x-vnd.on2.vp8", 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.vp8.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }

    /**
     * At most 500 rounds, each sleeping 5 ms so player threads can run and then advancing the main
     * looper 10 ms; it gives up after about 2.5 s, and a timeout shows up only in the assertions
     * that follow.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private String copy(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        // The resource name is relative, so it resolves against this test class's package.
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, file.toPath());
        }
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void playsLocalFileIntoFrameReader() throws Exception {
        VideoPlayer player = new VideoPlayer(listener);
        String clip = copy("clip.webm");
        player.load(clip);
        runUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);

        // The reader was sized from the video's format; a frame posted to its surface becomes the frame.
        ImageReader reader = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "frameAccumulator"), "imageReader");
        // The reader matches the clip's own size, not the codec's declared size.
        assertEquals(64, reader.getWidth());
        assertEquals(48, reader.getHeight());
        // No frame exists until one is posted to the reader's surface.
        assertNull(player.getFrame());
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(getMainLooper()).idle();
        // The first frame posted gets id 1.
        assertEquals(1, player.getFrameId());
        Image frame = player.getFrame();
        assertEquals(64, frame.getWidth());
        // A new size gets a new reader and closes the old one.
        player.onVideoSizeChanged(new VideoSize(32, 24));
        // A closed ImageReader throws IllegalStateException, which proves the old reader was
        // closed.
        assertThrows(IllegalStateException.class, reader::acquireLatestImage);

        // The pass-through decoder plays the clip to its end; paused, it stays put.
        player.setVolume(0.5f);
        assertEquals(0.5f, ((ExoPlayer) ReflectionHelpers.getField(player, "player")).getVolume(), 0f);
        player.play();
        // Paused straight after play, the clip never finishes, so runUntil times out and the clip
        // is not played.
        player.pause();
        runUntil(player::isPlayed);
        assertFalse(player.isPlayed());
        // Marked as a live stream, the clip now plays until isPlayed turns true, without a stall.
        player.setIsLiveStream(true);
        player.play();
        runUntil(player::isPlayed);
        assertTrue(player.isPlayed());
        assertFalse(player.isStalled());

        player.unload();
        // Unloading clears the played state, even after the clip was played.
        assertFalse(player.isPlayed());
        // Unloaded while loaded and not ended, it is not reported as played either.
        player.load(clip);
        // The second "loaded" event belongs to this load.
        runUntil(() -> events.size() == 2);
        ImageReader last = ReflectionHelpers.getField(ReflectionHelpers.getField(player, "frameAccumulator"), "imageReader");
        player.unload();
        assertFalse(player.isPlayed());
        player.release();
        // Releasing closes the reader of the last load.
        assertThrows(IllegalStateException.class, last::acquireLatestImage);
    }

    @Test
    public void audioOnlyMediaLoads() throws Exception {
        VideoPlayer player = new VideoPlayer(listener);
        // Audio-only media still reports loaded.
        player.load(copy("tone.wav"));
        runUntil(() -> !events.isEmpty());
        assertEquals(List.of("loaded"), events);
        player.release();
    }

    @Test
    public void missingFileReportsFileNotFound() throws Exception {
        VideoPlayer player = new VideoPlayer(listener);
        player.load("file://" + new File(activity.getFilesDir(), "none.webm").getAbsolutePath());
        runUntil(() -> !events.isEmpty());
        assertEquals(1, events.size());
        // The error text begins with "code=" and the playback error code name; the full text is
        // passed as the assertion message so a mismatch shows what arrived.
        assertTrue(events.get(0), events.get(0).startsWith("error code=ERROR_CODE_IO_FILE_NOT_FOUND"));
        player.release();
    }
}
