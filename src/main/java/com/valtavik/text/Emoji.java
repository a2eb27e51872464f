/*
 * Renders one emoji string into a square RGBA pixel buffer for native code, and manages
 * EmojiCompat setup for it. init configures EmojiCompat once, or reports its existing state to the
 * caller's callbacks. canRender and create check the load state, and create falls back to plain
 * drawing when loading has not succeeded. create draws the text, scaled to fit size by size
 * pixels, into a Bitmap. It copies the pixels into one static direct buffer and returns that
 * buffer's native address.
 */
package com.valtavik.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.Nullable;
import androidx.core.provider.FontRequest;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.nio.ByteBuffer;

public class Emoji {

  /**
   * Caller-side init callbacks; toInitCallback adapts them to EmojiCompat.InitCallback and drops
   * the failure's Throwable.
   */
  public interface CompatInitCallbacks {
    void onInitialized();
    void onFailed();
  }

  private static EmojiCompat.InitCallback toInitCallback(CompatInitCallbacks callbacks) {
    return new EmojiCompat.InitCallback() {
      @Override
      public void onInitialized() {
        callbacks.onInitialized();
      }

      @Override
      public void onFailed(@Nullable Throwable throwable) {
        callbacks.onFailed();
      }
    };
  }

  /**
   * A direct buffer shared by every create call. It only grows, and the next create call
   * overwrites the pixels behind an address that create returned earlier.
   */
  private static ByteBuffer buffer;
  /**
   * Reports LOAD_STATE_DEFAULT while EmojiCompat is unconfigured, so no caller reaches
   * EmojiCompat.get before it exists.
   */
  private static int currentLoadState() {
    if (EmojiCompat.isConfigured()) {
      return EmojiCompat.get().getLoadState();
    }
    return EmojiCompat.LOAD_STATE_DEFAULT;
  }

  public static boolean canRender(String text) {
    var loadState = currentLoadState();
    if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED) {
      return false;
    }
    // Integer.MAX_VALUE as the metadata version asks whether the loaded font can draw the sequence
    // at all; EMOJI_FALLBACK and EMOJI_UNSUPPORTED both give false.
    return EmojiCompat.get().getEmojiMatch(text, Integer.MAX_VALUE) ==
           EmojiCompat.EMOJI_SUPPORTED;
  }

  public static long create(String text, int size) {
    var loadState = currentLoadState();
    var compatFinished = loadState == EmojiCompat.LOAD_STATE_SUCCEEDED;

    var bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    var canvas = new Canvas(bitmap);
    bitmap.eraseColor(Color.TRANSPARENT);

    var paint = new TextPaint();
    float effectiveSize = size;
    paint.setTextSize(effectiveSize);
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);

    CharSequence centerText = text;
    if (compatFinished) {
      centerText = EmojiCompat.get().process(text);
    } else {
      Log.e("[Emoji] EmojiCompat not initialized yet but trying to render '{" + text + "}'");
    }

    if (compatFinished) {
      var textLayout = new StaticLayout(
          centerText,
          paint,
          size * 16,
          Layout.Alignment.ALIGN_NORMAL,
          1f,
          0f,
          false);

      int lines = textLayout.getLineCount();
      if (lines != 1) {
        Log.e("[Emoji] StaticLayout broke emoji '" + text + "' into incorrect number of lines = " + lines);
      }

      float widthFactor;
      if (lines < 1) {
        widthFactor = effectiveSize;
      } else {
        widthFactor = textLayout.getLineWidth(0);
      }
      // Scales so the larger dimension fits exactly. With size 64, a line width of 80 and a layout
      // height of 75, widthFactor is 0.8 and heightFactor about 0.85, so 0.8 is used. With zero
      // lines, widthFactor stays 1.
      widthFactor = effectiveSize / widthFactor;
      float heightFactor = effectiveSize / textLayout.getHeight();

      float suitableScale = Math.min(widthFactor, heightFactor);
      canvas.scale(suitableScale, suitableScale);

      textLayout.draw(canvas);
    } else {
      var textBounds = new Rect();
      paint.getTextBounds(text, 0, text.length(), textBounds);
      // Without EmojiCompat the raw text is measured and scaled the same way. A zero bounds width
      // skips scaling, and the text is drawn with its baseline at the bottom edge.
      if (textBounds.width() > 0) {
        float heightFactor = effectiveSize / textBounds.height();
        float widthFactor = effectiveSize / textBounds.width();
        float suitableScale = Math.min(widthFactor, heightFactor);
        canvas.scale(suitableScale, suitableScale);
      }

      canvas.drawText(text, 0, effectiveSize, paint);
    }

    // Four bytes per ARGB_8888 pixel, so size 64 needs 16384 bytes. clear resets the position so
    // copyPixelsToBuffer writes from the start.
    var pixelsLength = size * size * 4; // bytes per pixel
    if (buffer == null || buffer.capacity() < pixelsLength) {
      buffer = ByteBuffer.allocateDirect(pixelsLength);
    } else {
      buffer.clear();
    }
    bitmap.copyPixelsToBuffer(buffer);
    bitmap.recycle();
    return HWUtils.getDirectBufferAddress(buffer);
  }

  public static void init(CompatInitCallbacks callbacks) {
    var loadState = currentLoadState();
    // An already configured EmojiCompat is not set up again. Success and failure are reported at
    // once, loading defers the callbacks until it finishes, and only the unconfigured state goes
    // on to build a config.
    switch (loadState) {
      case EmojiCompat.LOAD_STATE_SUCCEEDED -> {
        if (callbacks != null) {
          callbacks.onInitialized();
        }
      }
      case EmojiCompat.LOAD_STATE_FAILED -> {
        if (callbacks != null) {
          callbacks.onFailed();
        }
      }
      case EmojiCompat.LOAD_STATE_LOADING -> {
        if (callbacks != null) {
          EmojiCompat.get().registerInitCallback(toInitCallback(callbacks));
        }
      }
      case EmojiCompat.LOAD_STATE_DEFAULT -> {
      }
      default -> {
        Log.e("[Emoji] Unknown LoadState = " + currentLoadState());
        if (callbacks != null) {
          callbacks.onFailed();
        }
      }
    }
    if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
      return;
    }

    EmojiCompat.Config config = DefaultEmojiCompatConfig.create(UnityPlayer.currentActivity);
    if (config == null) {
      // No default config available: request the emoji font from the GMS font provider.
      var fontRequest = new FontRequest(
          "com.google.android.gms.fonts",
          "com.google.android.gms",
          "Noto Color Emoji Compat",
          R.array.com_google_android_gms_fonts_certs);
      config = new FontRequestEmojiCompatConfig(UnityPlayer.currentActivity, fontRequest);
    }

    // setReplaceAll(false) replaces only emoji the system font cannot show. The logging callback
    // is registered on every new config, alongside the caller's.
    config
        .setReplaceAll(false)
        .setUseEmojiAsDefaultStyle(true)
        .registerInitCallback(new EmojiCompat.InitCallback() {
          @Override
          public void onFailed(@Nullable Throwable throwable) {
            Log.e("[Emoji] EmojiCompat initialization failed " + (throwable == null ? "[unknown]" : throwable.getMessage()));
          }
        });

    if (callbacks != null) {
      config.registerInitCallback(toInitCallback(callbacks));
    }
    EmojiCompat.init(config);
  }

}
