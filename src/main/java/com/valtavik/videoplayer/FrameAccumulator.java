/*
 * Keeps the newest decoded video frame from an ImageReader sized to the video. onVideoSizeChanged
 * builds or drops the reader and passes its surface to the SurfaceListener, which must be set
 * before the first size arrives. onImageAvailable then replaces the held Image and bumps a counter
 * that pollers compare to spot new frames. The accumulator owns the Image that getFrame returns
 * and closes it on the next frame, size change or release, so callers must use it before then and
 * not close it.
 */
package com.valtavik.videoplayer;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.valtavik.utils.Log;

public class FrameAccumulator {
    private Image latestImage;
    private ImageReader imageReader;
    private SurfaceListener surfaceListener;
    private long frameId;

    private void configureReader(int width, int height) {
        Log.i(String.format("[VideoPlayer/FrameAccumulator] Configure frame reader for size %d, %d", width, height));

        // Allows at most 2 images; since the held image is closed before each acquire, the
        // accumulator holds at most one and leaves the other slot for the next acquire.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        // A null handler delivers the callback on the calling thread's Looper, so the thread that
        // calls onVideoSizeChanged needs one.
        imageReader.setOnImageAvailableListener(this::onImageAvailable, null);

        surfaceListener.onSurfaceChanged(imageReader.getSurface());
    }

    private void onImageAvailable(final ImageReader reader) {
        closeLatestImage();

        // Covers a callback that arrives after onVideoSizeChanged set the reader to null;
        // acquireLatestImage also discards any older queued image.
        if (imageReader != null) {
            latestImage = imageReader.acquireLatestImage();
            ++frameId;
        }
    }

    private void closeLatestImage() {
        if (latestImage != null) {
            latestImage.close();
            latestImage = null;
        }
    }

    @Nullable
    public Image getFrame() {
        return latestImage;
    }

    public long getFrameId() {
        return frameId;
    }

    /**
     * This is a no-op when the size is unchanged. Otherwise the old reader is closed once the
     * player no longer draws into its surface; a zero dimension leaves no reader, so no frames
     * arrive.
     */
    public void onVideoSizeChanged(int width, int height) {
        if (imageReader != null && imageReader.getWidth() == width && imageReader.getHeight() == height)
            return;
        closeLatestImage();
        if (imageReader != null) {
            surfaceListener.onSurfaceChanged(null);
            imageReader.close();
        }
        imageReader = null;
        if (width == 0 || height == 0) {
            Log.e("[VideoPlayer/FrameAccumulator] Bad size!");
            return;
        }

        configureReader(width, height);
    }

    public void release() {
        // latestImage is cleared here, so getFrame returns null afterwards.
        closeLatestImage();
        if (imageReader != null)
            imageReader.close();
    }

    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    public interface SurfaceListener {
        void onSurfaceChanged(Surface surface);
    }
}
