/*
 * Loads the drawable resource "unity_static_splash" through ExternalResources and copies its
 * pixels into a direct ByteBuffer. It exposes the width, height and the buffer's native address so
 * native code can read the pixels. The constructor throws if the drawable is missing, its bitmap
 * is null, or either side is not positive.
 */
package com.valtavik.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;

public class PreSplashWrapper {

    private final int width;
    private final int height;
    private final ByteBuffer pixelBuffer;

    public int getHeight() {
        return height;
    }

    /**
     * The address points into pixelBuffer's memory, so it is usable only while this object keeps
     * the buffer reachable.
     */
    public long getPtr() {
        return HWUtils.getDirectBufferAddress(pixelBuffer);
    }

    public int getWidth() {
        return width;
    }

    public PreSplashWrapper() throws Exception {
        Log.i("[PreSplashWrapper] Loading presplash.");
        Drawable presplashObject = ExternalResources.getDrawable("unity_static_splash");
        if (presplashObject == null) {
            throw new Exception("can't get resource Drawable");
        }
        // A drawable that is not a BitmapDrawable makes this cast throw ClassCastException.
        Bitmap image = ((BitmapDrawable) presplashObject).getBitmap();
        if (image == null) {
            throw new Exception("bitmap is null");
        }
        width = image.getWidth();
        height = image.getHeight();
        if (width <= 0 || height <= 0) {
            throw new Exception("bitmap is too small : " + width + " x " + height);
        }
        // getByteCount is rowBytes times height, so a 100 x 50 ARGB_8888 image needs 20000 bytes;
        // the bitmap is recycled after the copy, leaving the buffer as the only pixel store.
        pixelBuffer = ByteBuffer.allocateDirect(image.getByteCount());
        image.copyPixelsToBuffer(pixelBuffer);
        image.recycle();
        Log.i("[PreSplashWrapper] Loaded presplash successfully.");
    }
}
