/*
 * Builds the visible parts of a notification (title, text, colours, large icon, background image)
 * from a JSON payload. With big set, it reads the B-suffixed and bigText keys instead. Each value
 * missing from the JSON comes from a fallback instance, so a chain of default, normal, then big
 * lets the big view inherit whatever it leaves out. Images are fetched on an AsyncTask whose
 * result the caller waits for.
 */
package com.valtavik.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valtavik.utils.InternalResources;
import com.valtavik.utils.JsonUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

class NotificationContent implements JsonUtils.ContainsListener 
{
	String title      = "";
	int titleColor    = Color.BLACK;
	String text       = "";
	int textColor     = Color.BLACK;
	Bitmap largeIcon;
	Bitmap background;
	int bgColor       = Color.TRANSPARENT;
	/**
	 * Starts from the fallback's value in create and turns false on the first onChanged(true).
	 * Content built on an incomplete fallback is therefore incomplete too.
	 */
	boolean complete = true;
	
	private NotificationContent()
	{
	}
	
	@NonNull static NotificationContent create(@NonNull Context context, JSONObject json, boolean big, @NonNull NotificationContent fallback)
	{
		NotificationContent content = new NotificationContent();
		content.complete = fallback.complete;

		content.title = JsonUtils.getString(json, big ? "titleB" : "title", fallback.title);
		content.titleColor = JsonUtils.getColor(json, big ? "titleColorB" : "titleColor", fallback.titleColor, content);
		content.text = JsonUtils.getString(json, big ? "bigText" : "subtitle", fallback.text);
		content.textColor = JsonUtils.getColor(json, big ? "textColorB" : "subtitleColor", fallback.textColor, content);

		// A missing key passes null, which downloadBitmap returns as null without any request. A
		// failed download also returns null, so in both cases the fallback icon is used.
		if ((content.largeIcon = downloadBitmap(context, JsonUtils.getString(json, big ? "largeIconB" : "largeIcon", null))) == null)
		{
			content.largeIcon = fallback.largeIcon;
		}
		if ((content.background = loadBackground(context,
				JsonUtils.getString(json, big ? "l_bgB" : "l_bg", ""),
				JsonUtils.getString(json, big ? "m_bgB" : "m_bg", ""),
				JsonUtils.getString(json, big ? "h_bgB" : "h_bg", ""))) == null)
		{
			content.background = fallback.background;
			// Falling back for the background marks this content incomplete, even when the
			// fallback has a background.
			content.onChanged(true);
		}
		
		content.bgColor = JsonUtils.getColor(json, big ? "bgColorB" : "bgColor", fallback.bgColor, content);
		
		return content;
	}
	
	@NonNull static NotificationContent createDefault(@NonNull Context context)
	{
		NotificationContent content = new NotificationContent();
		content.title = InternalResources.getString(context, "custom_app_name");
		return content;
	}

	/**
	 * Picks one of three resolution variants by screen density: 1.5 and above asks for high, 1.0
	 * up to 1.5 for mid, and below 1.0 for low. Each request walks down to lower variants when the
	 * chosen one is empty. For example, density 2.0 with only mid set walks index 2 to 1 and
	 * returns mid. Density 0.75 with only high set finds nothing at index 0, so the retry from
	 * index 2 returns high.
	 */
	private static Bitmap loadBackground(@NonNull Context context, String lowBg, String midBg, String highBg)
	{
		float density = context.getResources().getDisplayMetrics().density;
		String[] urls = new String[] { lowBg, midBg, highBg };
		double scale = density;

		String url;
		if (scale >= 4.0)
			url = findUrl(urls, 2);
		else if (scale >= 3.0)
			url = findUrl(urls, 2);
		else if (scale >= 2.0)
			url = findUrl(urls, 2);
		else if (scale >= 1.5)
			url = findUrl(urls, 2);
		else if (scale >= 1.0)
			url = findUrl(urls, 1);
		else
			url = findUrl(urls, 0);

		if (url == null || url.isEmpty())
		{
			url = findUrl(urls, 2);
			if (url == null || url.isEmpty())
			{
				return null;
			}
		}

		return downloadBitmap(context, url);
	}

	private static Bitmap downloadBitmap(Context context, final String url)
	{

		if (url != null && !url.isEmpty())
		{
			AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>()
			{
				@Override
				protected Bitmap doInBackground(Void... params)
				{
					try
					{
						URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
						conn.setUseCaches(true);
						InputStream inputStream = conn.getInputStream();

						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = true;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;

						try
						{
							return BitmapFactory.decodeStream(inputStream, null, options);
						}
						finally
						{
							inputStream.close();
						}

					} catch (IOException e)
					{
						Log.d("Unity", "xxx exception occured while loading image by url " + e.getMessage());
						return null;
					}
				}
			};

			try
			{
				// get() blocks the calling thread until the background decode finishes. An
				// interruption or execution failure is printed and yields null.
				return task.execute().get();
			}
			catch (ExecutionException | InterruptedException ex)
			{
				ex.printStackTrace();
			}

		}

		return null;
	}

	// Returns the first non-empty url at the given index or below it.
	private static String findUrl(String[] urls, int index)
	{
		if (index >= urls.length)
		{
			return null;
		}
		for (; index >= 0; index--)
		{
			String candidate = urls[index];
			if (candidate != null && !candidate.isEmpty())
			{
				return urls[index];
			}
		}
		return null;
	}

	@Override
	public void onChanged(boolean changed) 
	{
		// The non-short-circuit & keeps complete false once it has become false.
		complete = !changed & complete;
	}
}
