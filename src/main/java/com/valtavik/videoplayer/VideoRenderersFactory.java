/*
 * Gives ExoPlayer one custom video renderer that asks each video decoder for flexible YUV 4:2:0
 * output, which fits the YUV_420_888 ImageReader that FrameAccumulator sets as the player's
 * surface. Audio and all other renderers come unchanged from DefaultRenderersFactory.
 */
package com.valtavik.videoplayer;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.ArrayList;

class VideoRenderersFactory extends DefaultRenderersFactory {
    public VideoRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
        // Only this renderer is added and the superclass method is not called, so no other video
        // renderer is built, and extensionRendererMode and enableDecoderFallback have no effect
        // here.
        out.add(new ColorFormatVideoRenderer(context, mediaCodecSelector, allowedVideoJoiningTimeMs, eventHandler, eventListener, MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
    }

    private static class ColorFormatVideoRenderer extends MediaCodecVideoRenderer {
        public ColorFormatVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs, @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
            super(context, mediaCodecSelector, allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFramesToNotify);
        }

        @Override
        protected MediaFormat getMediaFormat(Format format, String codecMimeType, CodecMaxValues codecMaxValues, float codecOperatingRate, boolean deviceNeedsNoPostProcessWorkaround, int tunnelingAudioSessionId) {
            // The base format already carries size, codec limits and operating rate; only
            // KEY_COLOR_FORMAT is set on top, requesting COLOR_FormatYUV420Flexible for every
            // codec this renderer configures.
            MediaFormat result = super.getMediaFormat(format, codecMimeType, codecMaxValues, codecOperatingRate, deviceNeedsNoPostProcessWorkaround, tunnelingAudioSessionId);
            result.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

            return result;
        }
    }
}
