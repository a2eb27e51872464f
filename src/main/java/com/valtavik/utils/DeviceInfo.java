package com.valtavik.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DeviceInfo
{
  public interface IOutputVolumeListener
  {
    void onSuccess(float volume);
  }

  private IOutputVolumeListener outputVolumeListener;
  /**
   * A null Handler means onChange runs on a binder thread, not the main thread.
   */
  private final ContentObserver volumeObserver = new ContentObserver(null) {
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);

      if (outputVolumeListener != null) {
        outputVolumeListener.onSuccess(getOutputVolume());
      }
    }
  };

  public float getOutputVolume() {
    AudioManager audioManager = (AudioManager) UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
    // The volume is a fraction from 0 to 1 of the music stream, for example 7/15 ≈ 0.47, or -1
    // without an AudioManager.
    return (audioManager == null) ? -1 : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
  }

  public void setCallbacks(IOutputVolumeListener listener) {
    outputVolumeListener = listener;

    // Watches every system setting, so the listener can also fire when the volume has not changed;
    // each call replaces the earlier registration, and a null listener only removes it.
    UnityPlayer.currentActivity.getContentResolver().unregisterContentObserver(volumeObserver);
    if (listener != null)
      UnityPlayer.currentActivity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
  }
}
