/*
 * Wraps an ExoPlayer for the Unity activity and exposes its decoded frames to a poller. The
 * constructor links a FrameAccumulator to the player: the accumulator's reader surface becomes the
 * player's video surface, and size reports from the player resize that reader. Callers drive load,
 * play, pause and unload, poll getFrame, getFrameId, isStalled and isPlayed, and hear about
 * onLoaded or onErrorOccurred through the Listener. release must be the last call, since it clears
 * both the player and the accumulator.
 */
package com.valtavik.videoplayer;

import android.app.Activity;
import android.media.Image;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class VideoPlayer implements Player.Listener {
    private final Listener listener;
    private ExoPlayer player;
    /**
     * stalled and played mirror the last playback state; liveStream only changes how play starts.
     */
    private boolean stalled, played, liveStream;

    private FrameAccumulator frameAccumulator;

    public VideoPlayer(Listener listener) {
        this.listener = listener;

        frameAccumulator = new FrameAccumulator();
        // The accumulator calls applySurface whenever its reader changes, passing null before it
        // closes an old reader so the player stops drawing into it.
        frameAccumulator.setSurfaceListener(this::applySurface);

        Activity currentActivity = UnityPlayer.currentActivity;
        // Passing true to setAudioAttributes lets the player manage audio focus;
        // VideoRenderersFactory supplies the video renderer that asks decoders for flexible YUV
        // output.
        player = new ExoPlayer.Builder(currentActivity, new VideoRenderersFactory(currentActivity))
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .build();

        player.addListener(this);
    }

    private void applySurface(Surface surface) {
        player.setVideoSurface(surface);
    }

    public Image getFrame() {
        return frameAccumulator.getFrame();
    }

    public long getFrameId() {
        return frameAccumulator.getFrameId();
    }

    public boolean isPlayed() {
        return played;
    }

    public boolean isStalled() {
        return stalled;
    }

    /**
     * Resets the flags and the playlist, then prepares; playback starts only once play sets
     * playWhenReady, which ExoPlayer leaves false by default.
     */
    public void load(String url) {
        unload();
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
    }

    /**
     * This override and the others below that only call Player.Listener.super add nothing to the
     * interface's empty default.
     */
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onCues(List<Cue> cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, @Player.PlayWhenReadyChangeReason int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        Log.i("[VideoPlayer] playbackState:" + playbackState);

        // Both flags are recomputed on every change, so entering READY or IDLE clears them; for
        // example, BUFFERING then READY gives stalled true, then false.
        stalled = playbackState == Player.STATE_BUFFERING;
        played = playbackState == Player.STATE_ENDED;

        if (playbackState == Player.STATE_READY) {
            // The reader is sized from the video format once ready, as well as from
            // onVideoSizeChanged; an unchanged size makes the second call a no-op.
            // Media without a video track, such as an audio-only stream, has no video format.
            if (player.getVideoFormat() != null)
                frameAccumulator.onVideoSizeChanged(player.getVideoFormat().width, player.getVideoFormat().height);

            // onLoaded fires on each entry into READY, including when buffering after a stall
            // ends, not just the first time.
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        String errorStr = "code=" + error.getErrorCodeName() + ", message='" + error.getMessage() + "'";

        Log.i("[VideoPlayer] Error: " + errorStr);

        // Falling behind the live window is recovered in place: seeking to the default position,
        // which is the live edge for a live stream, and preparing again restarts loading without
        // telling the listener.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            player.seekToDefaultPosition();
            player.prepare();
        } else {
            if (listener != null) {
                listener.onErrorOccurred(errorStr);
            }
        }
    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, @Player.State int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // The pixel aspect ratio in videoSize is not used; the reader matches the decoded pixel
        // dimensions.
        frameAccumulator.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void play() {
        // ExoPlayer takes C.TIME_UNSET as the default position, so a live stream resumes at its
        // live edge rather than where pause left it.
        if (liveStream)
            player.seekTo(C.TIME_UNSET);

        player.setPlayWhenReady(true);
    }

    public void release() {
        // The player is released before the accumulator, so it has stopped rendering before the
        // reader's surface is closed.
        player.release();
        player = null;

        frameAccumulator.release();
        frameAccumulator = null;
    }


    public void setIsLiveStream(boolean liveStream) {
        this.liveStream = liveStream;
    }

    public void setVolume(float volume01) {
        // volume01 is the player's linear gain, 0 for silent and 1 for full.
        player.setVolume(volume01);
    }

    public void unload() {
        // Cleared after clearMediaItems, which reports STATE_ENDED at once on a loaded player.
        player.clearMediaItems();

        stalled = false;
        played = false;
    }

    public interface Listener {
        void onErrorOccurred(String message);

        void onLoaded();
    }
}
