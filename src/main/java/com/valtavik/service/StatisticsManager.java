/*
 * Queues analytics events as signed JSON strings, keeps the queue in a file and posts it to
 * configured hosts in the background. LogPush calls enqueueEvent, which initializes once, builds
 * the JSON, appends it and rewrites the file under the pendingMessages lock, then calls
 * scheduleSend. Passes run on a single-thread executor and try every host for each message. Only
 * messages that got HTTP 200 are removed, so failed ones wait for a later pass or a later start.
 */
package com.valtavik.service;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.valtavik.utils.AppInfo;
import com.valtavik.utils.HWUtils;
import com.valtavik.utils.HashGenerator;
import com.valtavik.utils.Log;
import com.valtavik.utils.PlayerPrefs;
import com.valtavik.utils.SharedPreferencesUtils;
import com.valtavik.utils.UDID;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatisticsManager
{

	public interface StatisticsManagerCallbacks
	{
		String getSessionID();

		String getDefaultSessionID();
	}

	private static String   logFilePath;
	private static volatile boolean  initialized;
	private static String[] hosts;
	/**
	 * Round-robin position in hosts, kept across messages and passes so each attempt starts with
	 * the host after the last one tried.
	 */
	private static int      hostIndex    = 0;
	/**
	 * Millisecond-timestamp session id, used while the Unity callbacks are absent or throw. A
	 * successful callback clears it, so the next fallback creates a fresh one.
	 */
	private static String   sessionId;
	private static List<String> pendingMessages = new ArrayList<String>();

	private static AtomicBoolean  sending  = new AtomicBoolean();
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private static StatisticsManagerCallbacks callbacks;

	private static void ensureSessionId()
	{
		if (TextUtils.isEmpty(sessionId))
		{
			sessionId = String.valueOf(System.currentTimeMillis());
		}
	}

	private static String buildEventJson(@NonNull Context context, int code, @NonNull Map<String, String> properties)
	{
		try
		{
			UDID.initialize(context);

			String secretId = HWUtils.getMetadataString(context, "STATISTICS_SECRET_ID", "");
			String ppid     = HWUtils.getMetadataString(context, "STATISTICS_PPID", "");
			String uid      = PlayerPrefs.getString(context, "LAST_UID", "18446744073709551615");

			// Signature input is uid, Unix timestamp, event code and secret joined as text. For
			// example, uid "42", time 1000, code 7 and secret "s" hash "4210007s".
			String salt = uid + HWUtils.getUnixTimeStamp() + code + secretId;
			String sig  = HashGenerator.makeMD5Hash(salt);

			JSONObject devIds = new JSONObject();
			for (Map.Entry<String, String> entry : getDeviceIds(context).entrySet())
			{
				devIds.put(entry.getKey(), entry.getValue());
			}

            // Any failure returns null, and enqueueEvent then adds nothing. The final replace
            // undoes org.json's escaping of "/" as "\/".
            return new JSONObject()
					.put("id", UUID.randomUUID().toString())
					.put("ppid", ppid)
					.put("sig", sig)
					.put("uid", uid)
					.put("time", System.currentTimeMillis())
					.put("client_time", System.currentTimeMillis())
					.put("event_type", code)
					.put("version", AppInfo.getVersion())
					.put("optional_uid", getDeviceName())
					.put("session_id", getSessionId())
					.put("client_sid", getSessionIdOrDefault())
					.put("bundle_id", context.getPackageName())
                    .put("params", new JSONObject(properties).put("device_ids", devIds))
                    .toString()
					.replace("\\/", "/");
		}
		catch (Exception ex)
		{
			Log.e("[StatisticsManager] failed to build json : " +ex.getMessage());
			return null;
		}
	}

	private static String getSessionIdOrDefault()
	{
		// Without callbacks or a current Unity activity, the local timestamp id is returned.
		// Otherwise the callback's value is used and the local id is dropped.
		if (callbacks == null || UnityPlayer.currentActivity == null)
		{
			ensureSessionId();
			return sessionId;
		}

		try
		{
			String result = callbacks.getDefaultSessionID();
			sessionId = null;
			return result;
		}
		catch (Throwable ex)
		{
			ensureSessionId();
			return sessionId;
		}
	}

	private static String getDeviceName()
	{
		String model        = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		// Manufacturer Foo with model "Foo X" gives "Foo X"; with model "X" it also gives "Foo X".
		return model.toLowerCase().startsWith(manufacturer.toLowerCase())
				? model
				: manufacturer + " " + model;
	}

	/**
	 * Returns, in order of preference: a value stored under a key built from the hashed Android
	 * id, an id found through the provider URIs in metadata, or "U_" plus the SHA-1 of the hashed
	 * Android id joined with random hex. Any exception yields "".
	 */
	private static String getMagicNumber(@NonNull Context context)
	{
		try
		{
			String androidIdHash = HashGenerator.makeMD5Hash(UDID.getAndroidId());
			String mkey          = "MAGIC_NUMBER_FOR_LOGIN_" + androidIdHash;

			String stored = PlayerPrefs.getString(context, mkey, null);
			if (stored != null)
			{
				return stored;
			}

			String[] providerUris = null;
			try
			{
				// An empty metadata value still splits into one empty entry, so the length check
				// passes and getSharedData is called.
				providerUris = HWUtils.getMetadataString(context, "PROVIDER_URIS", "").split(";");
			}
			catch (Exception ex)
			{
				Log.e("StatisticsManager] failed to get providers' uris list : " + ex.getMessage());
			}

			if (providerUris != null && providerUris.length > 0)
			{
				String uid = SharedPreferencesUtils.getSharedData(context, providerUris);
				if (uid != null)
				{
					return uid;
				}
			}

			String rand         = HashGenerator.randomHex(16);
			String composed     = androidIdHash + rand;
			String sha1         = HashGenerator.makeSHA1Hash(composed);

			return "U_" + sha1;
		}
		catch (Exception ex)
		{
			Log.e("[StatisticsManager] failed get/create magic : " + ex.toString());
			return "";
		}
	}

	private static String getSessionId()
	{
		// In the fallback path this returns an empty session_id, while still creating the local id
		// that client_sid carries.
		if (callbacks == null || UnityPlayer.currentActivity == null)
		{
			ensureSessionId();
			return "";
		}

		try
		{
			String result = callbacks.getSessionID();
			sessionId = null;
			return result;
		}
		catch (Throwable ex)
		{
			ensureSessionId();
		}

		return "";
	}

	@NonNull
	private static Map<String, String> getDeviceIds(@NonNull Context context)
	{
		Map<String, String> devIds = new ArrayMap<>();
		devIds.put("magic", getMagicNumber(context));
		devIds.put("AndroidID", UDID.getAndroidId());
		devIds.put("SerialID", UDID.getSerial());
		devIds.put("UUID", UDID.getUUID());
		devIds.put("googleAID", UDID.getEncryptedGoogleAID());
		return devIds;
	}

	/**
	 * The body runs once. On an exception the flag is reset, so a later call retries; this
	 * includes the case where getExternalFilesDir returns null. A queue saved by an earlier run is
	 * reloaded and a send pass starts right away.
	 */
	private static synchronized void initialize(@NonNull Context context)
	{
		try
		{
			if (initialized) return;

			initialized = true;

			hosts = HWUtils.getMetadataString(context, "STATISTICS_HOSTS", "").split(";");
			logFilePath = new File(context.getExternalFilesDir(null).getAbsolutePath(),
						"StatisticManagerJava.json").getAbsolutePath();

			loadPendingMessages();
			if (pendingMessages.size() > 0)
				scheduleSend();
		}
		catch (Exception ex)
		{
			initialized = false;
			Log.e("[StatisticsManager] failed to init StatisticsManager : " + ex.getMessage());
		}
	}

	public static void initCallbacks(StatisticsManagerCallbacks cbs)
	{
		callbacks = cbs;
		Activity activity = UnityPlayer.currentActivity;
		if (activity != null)
			initialize(activity);
	}

	/**
	 * Replaces the queue only after the whole file parses as a JSON array of strings. A missing or
	 * unparsable file is logged and leaves the queue unchanged.
	 */
	private static void loadPendingMessages()
	{
		BufferedReader reader = null;
		try
		{
			StringBuilder content = new StringBuilder();
			reader = new BufferedReader(new FileReader(logFilePath));

			String line;
			while ((line = reader.readLine()) != null)
			{
				content.append(line).append("\n");
			}

			List<String> messages = new ArrayList<String>();
			JSONArray arr         = new JSONArray(content.toString());
			for (int i = 0; i < arr.length(); i ++)
			{
				messages.add(arr.getString(i));
			}

			pendingMessages.clear();
			pendingMessages.addAll(messages);
		} catch (Exception ex)
		{
			Log.e("[StatisticsManager] failed to read messages file : " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception ex)
			{
				Log.e("[StatisticsManager] failed to close messages file : " + ex.getMessage());
			}
		}
	}

	private static void enqueueEvent(@NonNull Context context, int eventType, @NonNull Map<String, String> map)
	{
		initialize(context);

		String eventJson = buildEventJson(context, eventType, map);
		// Append and rewrite share the lock, so a send pass never sees the list between them. A
		// send is scheduled even when building the event failed.
		synchronized (pendingMessages)
		{
			if (eventJson != null)
			{
				pendingMessages.add(eventJson);
				savePendingMessages();
			}
		}

		scheduleSend();
	}

	/**
	 * Overwrites the file with the whole queue as one JSON array. Both callers hold the
	 * pendingMessages lock.
	 */
	private static void savePendingMessages()
	{
		Writer writer = null;
		try
		{
			JSONArray array = new JSONArray(pendingMessages);
			writer = new FileWriter(logFilePath);
			writer.write(array.toString());
		}
		catch (Exception ex)
		{
			Log.e("[StatisticsManager] failed to write messages to disk : " + ex.getMessage());
		}
		finally
		{
			try
			{
				if (writer != null)
				{
					writer.flush();
					writer.close();
				}
			}
			catch (Exception ex)
			{
				Log.e("[StatisticsManager] failed to close messages file : " + ex.getMessage());
			}
		}
	}

	private static boolean sendToHosts(String message)
	{
		// Tries each host at most once per message and advances hostIndex before each attempt:
		// with three hosts and hostIndex 1, the order is 1, 2, 0. An empty STATISTICS_HOSTS gives
		// one empty host whose URL fails to parse, so nothing is sent.
		for (int i = 0; i < hosts.length; ++i)
		{
			String currentHost = hosts[hostIndex];
			hostIndex = (hostIndex + 1) % hosts.length;

			URL url;
			try
			{
				url = new URL(String.format("%s/logs?project=unity-casino&type=client&status=prod", currentHost));
			}
			catch (MalformedURLException ex)
			{
				Log.e("[StatisticsManager] failed to build url : " + ex.getMessage());
				continue;
			}
			HttpURLConnection connection = null;
			try
			{
				connection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(url.openConnection());
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/plain");

				OutputStream     output  = new BufferedOutputStream(connection.getOutputStream());
				BufferedWriter   writer  = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
				writer.write(message);

				writer.close();
				output.close();
				int responseCode = connection.getResponseCode();
				boolean succeeded = responseCode == HttpURLConnection.HTTP_OK;
				connection.disconnect();
				if (succeeded)
				{
					return true;
				}

				Log.e(String.format("[StatisticsManager] failed to send data to host %s : responce code = %s",
						currentHost, responseCode));
			}
			catch (Exception ex)
			{
				Log.e(String.format("[StatisticsManager] failed to send data to host %s : %s",
						currentHost, ex.getMessage()));
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}

		return false;
	}

	/**
	 * Reads the queue by index under the lock at each step, so events added during the pass are
	 * picked up. A sent message is removed without advancing index, because the next one shifts
	 * into its slot; a failed one is skipped by advancing. For [A, B, C] with only A failing, B is
	 * removed, C moves to index 1 and is sent, leaving [A].
	 */
	private static void sendPendingMessages()
	{
		try
		{
			sending.set(true);

			int index = 0;
			while (true)
			{
				String message = null;
				synchronized (pendingMessages)
				{
					if (pendingMessages.size() <= index)
						break; //exit loop, nothing to send

					message = pendingMessages.get(index);
				}

				Log.d("[StatisticsManager] trying to push event " + message);

				if (sendToHosts(message))
				{
					// can remove event
					synchronized (pendingMessages)
					{
						pendingMessages.remove(index);
						savePendingMessages();
						Log.d(String.format("[StatisticsManager] data sent, %s message(s) left", pendingMessages.size()));
					}
				}
				else
				{
					++index;
				}
			}

		}
		finally
		{
			sending.set(false);
		}
	}

	private static void scheduleSend()
	{
		// Skips scheduling while a pass is marked running; the running pass's loop picks up newly
		// added events.
		if (sending.get())
			return;

		executor.execute(() -> sendPendingMessages());
	}

	public static void LogPush(@NonNull Context context, @NonNull Map<String, String> map)
	{
		// 2304 is the event code for push
		int pushEventCode = 2304;
		enqueueEvent(context, pushEventCode, map);
	}
}
