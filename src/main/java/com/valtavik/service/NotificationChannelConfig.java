/*
 * Holds one notification channel's settings, read from a JSON object. Each missing key falls back
 * to the matching value of DEFAULT, which the private constructor fills with fixed values. DEFAULT
 * is built when the class initializes, so it exists before any JSON-based instance reads it.
 */
package com.valtavik.service;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

class NotificationChannelConfig
{
	/**
	 * Shared fallback instance. The JSON constructor reads every getter of it, so it must come
	 * from the private constructor, which never touches DEFAULT itself.
	 */
	static NotificationChannelConfig DEFAULT = new NotificationChannelConfig();

	private final String  channelId;
	private final String  channelName;
	private final String  description;
	private final boolean sound;
	private final String  soundId;
	private final boolean vibrate;
	private final boolean showBadge;
	private final int     importance;
	private final int     lockScreenVisibility;
	private final int     lightColor;
	private final int     lightDuration;

	NotificationChannelConfig(JSONObject config)
	{
		// Key names mix styles as they stand: channel_id and sound_id use underscores, the rest
		// are camelCase. The JSON must match them exactly.
		channelId = JsonUtils.getString(config, "channel_id", DEFAULT.getChannelId());
		channelName = JsonUtils.getString(config, "channelName", DEFAULT.getChannelName());
		description = JsonUtils.getString(config, "description", DEFAULT.getDescription());
		vibrate = JsonUtils.getBoolean(config, "vibrate", DEFAULT.isVibrate());
		showBadge = JsonUtils.getBoolean(config, "showBadge", DEFAULT.isShowBadge());
		sound = JsonUtils.getBoolean(config, "sound", DEFAULT.isSound());
		soundId = JsonUtils.getString(config, "sound_id", DEFAULT.getSoundId());
		importance = JsonUtils.getInt(config, "importance", DEFAULT.getImportance());
		lockScreenVisibility = JsonUtils.getInt(config, "lockScreenVisibility", DEFAULT.getLockScreenVisibility());

		// Light colour and duration are never read from the JSON, so every instance copies the
		// default values, 4 and 5.
		lightColor = DEFAULT.getLightColor();
		lightDuration = DEFAULT.getLightDuration();
	}

	String getDescription() {
		return description;
	}

	String getChannelId()
	{
		return channelId;
	}

	String getChannelName()
	{
		return channelName;
	}

    int getImportance()
	{
		return importance;
	}

	int getLockScreenVisibility()
	{
		return lockScreenVisibility;
	}

	int getLightColor()
	{
		return lightColor;
	}

	String getSoundId()
	{
		return soundId;
	}

	int getLightDuration()
	{
		return lightDuration;
	}

	boolean isSound()
	{
		return sound;
	}

	boolean isVibrate()
	{
		return vibrate;
	}

	boolean isShowBadge()
	{
		return showBadge;
	}

	private NotificationChannelConfig()
	{
		channelId = "general_notification_channel";
		channelName = "General";
		description = "";
		sound = true;
		soundId = "notification_chips";
		vibrate = true;
		showBadge = true;
		importance = NotificationManagerCompat.IMPORTANCE_HIGH;
		lockScreenVisibility = NotificationCompat.VISIBILITY_PUBLIC;
		lightColor = 4;
		lightDuration = 5;
	}
}
