/*
 * Parses one push payload into its id, priority, ticker text, big-view switch and two
 * NotificationContent objects, and looks up the small icon by resource name. Building it downloads
 * every image the payload names and waits for each one.
 */
package com.valtavik.service;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.valtavik.utils.InternalResources;
import com.valtavik.utils.JsonUtils;

import org.json.JSONObject;

class PushNotificationConfig
{
	private final int     pushId;
	private final boolean bigViewEnabled;
	private final String  tickerText;
	private final int     priority;

	@DrawableRes private final int iconRes;

	private final NotificationContent content;
	private final NotificationContent bigContent;

	PushNotificationConfig(@NonNull Context context, @NonNull JSONObject pushConfig)
	{
		pushId = JsonUtils.getInt(pushConfig, "push_id", 0);
		bigViewEnabled = JsonUtils.getBoolean(pushConfig, "bigview_enabled", true);
		tickerText = JsonUtils.getString(pushConfig, "tickerText", "");
		priority = JsonUtils.getInt(pushConfig, "priority", 0);

		content = NotificationContent.create(context, pushConfig, false, NotificationContent.createDefault(context));
		// The big content uses the normal content as its fallback, so content must be built first.
		// Big keys absent from the JSON repeat the normal values.
		bigContent = NotificationContent.create(context, pushConfig, true, content);
		
		iconRes = InternalResources.getIdentifier(context, "notification_icon", "drawable");
	}

	NotificationContent getBigContent()
	{
		return bigContent;
	}

	int getPushId()
	{
		return pushId;
	}

	int getPriority() 
	{
		return priority;
	}

	@DrawableRes int getIconRes()
	{
		return iconRes;
	}

	NotificationContent getContent()
	{
		return content;
	}

	String getTickerText()
	{
		return tickerText;
	}

	boolean isBigViewEnabled()
	{
		return bigViewEnabled;
	}
 }
