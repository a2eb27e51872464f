/*
 * Tests Emoji's EmojiCompat setup and its drawing of text into a shared direct ByteBuffer, using
 * Robolectric's native graphics so pixels are actually rendered. One case lets the real loader
 * fail and checks plain-text drawing. The other swaps in an EmojiCompat whose metadata lists a
 * single emoji and checks canRender and drawing with it. drawn() ties the long returned by
 * Emoji.create to the buffer's address and copies the RGBA square out, and blank() tells an empty
 * drawing from a filled one.
 */
package com.valtavik.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import com.valtavik.activities.MainActivity;
import com.valtavik.utils.HWUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiTest {
    private static final String GRINNING = "\uD83D\uDE00";
    private static final String BEAMING = "\uD83D\uDE01";
    /**
     * Records init callbacks in order, so a test can assert both which one fired and that it fired
     * once.
     */
    private final List<String> events = new ArrayList<>();
    private final Emoji.CompatInitCallbacks callbacks = new Emoji.CompatInitCallbacks() {
        @Override
        public void onInitialized() {
            events.add("initialized");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }
    };

    @Before
    public void setUp() {
        // EmojiCompat is a process-wide singleton; resetting it to null before building the
        // activity lets each test start from a fresh instance.
        EmojiCompat.reset((EmojiCompat) null);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Emoji font metadata (an OpenType 'meta' table holding the 'Emji' flatbuffer) listing only U+1F600. */
    private static MetadataRepo grinningOnlyRepo() throws Exception {
        // Builds one metadata item whose codepoint vector holds only 0x1F600, wraps it in a
        // metadata list and finishes the buffer so it reads back as the list root.
        FlatBufferBuilder fb = new FlatBufferBuilder();
        int codepoints = MetadataItem.createCodepointsVector(fb, new int[]{0x1F600});
        int item = MetadataItem.createMetadataItem(fb, 1, true, (short) 0, (short) 1, (short) 10, (short) 10, codepoints);
        int list = MetadataList.createListVector(fb, new int[]{item});
        MetadataList.finishMetadataListBuffer(fb, MetadataList.createMetadataList(fb, 1, list, 0));
        byte[] metadata = fb.sizedByteArray();

        // The puts before the metadata write 56 bytes, so the allocation is filled exactly, and
        // flip() makes the whole font readable from position 0.
        ByteBuffer font = ByteBuffer.allocate(56 + metadata.length);
        font.putInt(0x00010000).putShort((short) 1).putShort((short) 0).putInt(0)
                .putInt(0x6D657461).putInt(0).putInt(28).putInt(28 + metadata.length) // 'meta' at 28
                .putInt(1).putInt(0).putInt(0).putInt(1)
                .putInt(0x456D6A69).putInt(28).putInt(metadata.length)             // 'Emji' map
                .put(metadata).flip();
        // MetadataRepo.create reads the metadata from this buffer, and Typeface.DEFAULT serves as
        // the drawing typeface.
        return MetadataRepo.create(Typeface.DEFAULT, font);
    }

    /** The address returned is that of the shared direct buffer; this hands back the RGBA square it holds. */
    private static byte[] drawn(long address, int size) {
        ByteBuffer buffer = ReflectionHelpers.getStaticField(Emoji.class, "buffer");
        // The buffer must hold size*size pixels at 4 bytes each: for size 32 that is 4096 bytes,
        // which is also the position create() must leave it at.
        assertTrue(buffer.isDirect() && buffer.capacity() >= size * size * 4);
        assertEquals(HWUtils.getDirectBufferAddress(buffer), address);
        assertEquals(size * size * 4, buffer.position());
        byte[] pixels = new byte[size * size * 4];
        // Flipping a duplicate copies bytes 0 up to the position without moving the shared
        // buffer's own position or limit.
        buffer.duplicate().flip().get(pixels);
        return pixels;
    }

    private static boolean blank(byte[] pixels) {
        for (byte b : pixels) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void initFailsWithoutFontProviderAndDrawsPlainText() throws Exception {
        Emoji.init(callbacks);
        // Polls up to 200 times, sleeping 5 ms and advancing the main looper 10 ms each time,
        // until a callback arrives from the background load.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(List.of("failed"), events);
        assertFalse(Emoji.canRender(GRINNING));
        // Before EmojiCompat loaded, the text is drawn plainly into the shared buffer; "" draws nothing.
        byte[] grinning = drawn(Emoji.create(GRINNING, 32), 32);
        assertFalse(blank(grinning));
        // Two different emoji give different pixels, so the drawing depends on the text and not
        // only on its length.
        assertFalse(Arrays.equals(grinning, drawn(Emoji.create(BEAMING, 32), 32)));
        assertTrue(blank(drawn(Emoji.create("", 32), 32)));
    }

    @Test
    public void loadedCompatRendersEmojiItKnows() throws Exception {
        MetadataRepo repo = grinningOnlyRepo();
        // The game's start already began loading the font; a device whose emoji font loads is modelled
        // by replacing that instance with one holding the test metadata.
        EmojiCompat.reset(new EmojiCompat.Config(callback -> callback.onLoaded(repo)) {});
        Emoji.init(callbacks);
        // The replacement loader calls onLoaded directly, so init() reports initialized without
        // any looper idling.
        assertEquals(List.of("initialized"), events);

        assertTrue(Emoji.canRender(GRINNING));
        // canRender answers from the loaded metadata, which knows only the codepoint listed in the
        // repo.
        assertFalse(Emoji.canRender(BEAMING));
        byte[] pair = drawn(Emoji.create(GRINNING + GRINNING, 32), 32);
        assertFalse(blank(pair));
        assertFalse(Arrays.equals(pair, drawn(Emoji.create(BEAMING + BEAMING, 32), 32)));
    }
}
