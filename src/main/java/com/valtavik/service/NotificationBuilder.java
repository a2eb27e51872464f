/*
 * Turns a push's JSON into a posted notification. PushNotificationConfig and
 * NotificationChannelConfig read the data. A channel is created on Android O and later, and a
 * NotificationCompat builder gets the content, sound, lights and a click PendingIntent. Content
 * marked complete is drawn through a RemoteViews layout with its own colours and background, while
 * incomplete big content falls back to BigTextStyle. The push id serves as both the PendingIntent
 * request code and the notification id, so a later push with the same id replaces the shown
 * notification. After posting, an optional callback receives the push fields as strings.
 */
package com.valtavik.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valtavik.main.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Shows a push as a notification; a click opens the given activity with the push's JSON text under
 * NotificationUtilityBase.NOTIFICATION_EXTRA.
 */
public class NotificationBuilder
{
	/**
	 * Only the game's own pushes carry a push id.
	 */
	public static boolean isCasinoNotification(@NonNull JSONObject data)
	{
		// Only the key's presence is tested; its value, even a JSON null, is not looked at.
		return data.has("push_id");
	}

	/**
	 * Blocks while the config downloads its images, so it is called off the main thread. The
	 * callback, when given, then gets the push's data as a string map.
	 */
	public static void buildNotification(@NonNull Context context, @NonNull JSONObject data, Class<? extends Activity> activity,
			@Nullable BiConsumer<Context, Map<String, String>> callback)
	{
		PushNotificationConfig config = new PushNotificationConfig(context, data);
		NotificationChannelConfig channelConfig = new NotificationChannelConfig(data);
		NotificationContent content = config.getContent();
		NotificationContent bigContent = config.getBigContent();

		Uri sound = channelConfig.isSound()
				? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/" + channelConfig.getSoundId())
				: null;
		// On O and later a notification is shown only on an existing channel, so this must run
		// before notify. For an id that already exists, the system keeps most of the first
		// settings.
		createChannel(context, channelConfig, sound);

		// The whole push travels as its JSON text. NEW_TASK is needed because the context may not
		// be an activity.
		Intent intent = new Intent(context, activity)
				.putExtra(NotificationUtilityBase.NOTIFICATION_EXTRA, data.toString())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the push id as the request code keeps one push's intent apart from another's.
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id comes again. Newer Android
		// releases require a mutability flag.
		PendingIntent clickIntent = PendingIntent.getActivity(context, config.getPushId(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Sound, vibration, lights and visibility on the builder serve devices without channels.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelConfig.getChannelId())
				.setSmallIcon(config.getIconRes())
				.setContentTitle(content.title)
				.setContentText(content.text)
				.setLargeIcon(content.largeIcon)
				.setTicker(config.getTickerText())
				.setPriority(config.getPriority())
				.setSound(sound)
				.setDefaults(channelConfig.isVibrate() ? NotificationCompat.DEFAULT_VIBRATE : 0)
				.setLights(channelConfig.getLightColor(), channelConfig.getLightDuration(), channelConfig.getLightDuration())
				.setVisibility(channelConfig.getLockScreenVisibility())
				.setContentIntent(clickIntent)
				.setAutoCancel(true);

		// Complete content shows its colours and background through the custom view; otherwise the
		// standard style is used.
		if (content.complete)
		{
			// Replaces the collapsed layout only; the title and text set above still serve where a
			// custom view is not used.
			builder.setCustomContentView(createView(context, content));
		}
		if (config.isBigViewEnabled())
		{
			// Here too, the custom layout is chosen only when the content is complete; otherwise
			// the plain title and text are expanded in BigTextStyle.
			if (bigContent.complete)
				builder.setCustomBigContentView(createView(context, bigContent));
			else
				builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(bigContent.title).bigText(bigContent.text));
		}

		// Showing a second push with the same id replaces the first notification.
		NotificationManagerCompat.from(context).notify(config.getPushId(), builder.build());

		if (callback != null)
		{
			// Every value, including nested objects and numbers, becomes text through optString,
			// so the callback sees a flat map of strings.
			Map<String, String> properties = new HashMap<>();
			for (Iterator<String> keys = data.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				properties.put(key, data.optString(key));
			}
			// Runs only after the notification has been posted.
			callback.accept(context, properties);
		}
	}

	private static void createChannel(@NonNull Context context, @NonNull NotificationChannelConfig config, @Nullable Uri sound)
	{
		// Channels do not exist before O; there the builder's own sound, vibration and light
		// settings apply.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}
		NotificationChannel channel = new NotificationChannel(config.getChannelId(), config.getChannelName(), config.getImportance());
		channel.setDescription(config.getDescription());
		channel.setShowBadge(config.isShowBadge());
		channel.enableVibration(config.isVibrate());
		// Lights are always switched on at channel level; only the colour comes from the config.
		channel.enableLights(true);
		channel.setLightColor(config.getLightColor());
		channel.setLockscreenVisibility(config.getLockScreenVisibility());
		// Audio attributes are built only when there is a sound. A null sound with null attributes
		// gives a silent channel.
		channel.setSound(sound, sound == null ? null : new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
	}

	private static RemoteViews createView(@NonNull Context context, @NonNull NotificationContent content)
	{
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_content);
		// The colour fills the background view, and the bitmap set next is drawn on the same view.
		view.setInt(R.id.notification_background, "setBackgroundColor", content.bgColor);
		view.setImageViewBitmap(R.id.notification_background, content.background);
		view.setTextViewText(R.id.notification_title, content.title);
		view.setTextColor(R.id.notification_title, content.titleColor);
		view.setTextViewText(R.id.notification_text, content.text);
		view.setTextColor(R.id.notification_text, content.textColor);
		return view;
	}
}
