/*
 * Implements a request/response and event protocol between endpoints of the same package, carried
 * by intents started with startService. Each endpoint subclass is an IntentService for one action,
 * and onHandleIntent passes an intent to the receiver registered for its TYPE extra in a static
 * per-process map. sendRequest stores a listener under a fresh request id and names the reply
 * action in RETURN. The serving side's RequestDataReceiver runs the DataRequest and replies with
 * the same id and a RESULT code, which the requester's RequestMapReceiver matches to the listener;
 * sendData sends one-way events with no id.
 */
package com.valtavik.api;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public abstract class ProcessBroadcastReceiver extends IntentService {
	/**
	 * Intent extra keys: REQUEST holds the int request id, RETURN the action to reply to, RESULT
	 * one of the RESULT_ codes, TYPE the routing key and DATA the string payload.
	 */
	public static final String REQUEST = "com.valtavik.api.EXT_REQUEST";
	public static final String RETURN = "com.valtavik.api.EXT_RETURN";
	public static final String RESULT = "com.valtavik.api.EXT_RESULT";
	public static final String TYPE = "com.valtavik.api.EXT_TYPE";
	public static final String DATA = "com.valtavik.api.EXT_DATA";

	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	public static final int RESULT_CANCEL = 2;

	@NonNull
	protected abstract String getAction();

	/**
	 * Keyed by TYPE with one receiver per type; its lock also guards each RequestMapReceiver's
	 * listener map, since both registration in sendRequest and dispatch in onHandleIntent happen
	 * inside it.
	 */
	private final static Map<String, ProcessDataReceiver> receiversByType = new HashMap<>();
	/**
	 * Incremented before use, so the first id is 1, distinct from the -1 read when REQUEST is
	 * absent.
	 */
	private static int requestCounter = 0;

	protected interface ProcessDataReceiver {
		void receive(Intent data);
	}

	/**
	 * A later registration for the same type replaces the earlier one; the duplicate is only
	 * logged.
	 */
	protected static void registerReceiver(@NonNull String type, @NonNull ProcessDataReceiver receiver) {
		synchronized (receiversByType) {
			if (receiversByType.containsKey(type)) {
				Log.e("Unity", "Duplicate receiver");
			}
			receiversByType.put(type, receiver);
		}
	}

	/**
	 * Adapts a DataReceiver for one-way messages by handing it the DATA extra; a null DataReceiver
	 * makes it a no-op.
	 */
	protected static class EventDataReceiver implements ProcessDataReceiver {
		private final DataReceiver dataReceiver;
		public EventDataReceiver(DataReceiver dataReceiver) {
			this.dataReceiver = dataReceiver;
		}

		@Override
		public void receive(Intent intent) {
			if (dataReceiver != null) dataReceiver.receive(intent == null ? null : intent.getStringExtra(DATA));
		}
	}

	/**
	 * Holds this process's pending outgoing requests of one type, keyed by request id, and routes
	 * each reply to its listener.
	 */
	protected static class RequestMapReceiver implements ProcessDataReceiver {
		private final Map<Integer, RequestDataListener> listeners = new HashMap<>();

		protected class RequestDataListener implements ProcessDataReceiver {
			private final int requestId;
			private final DataListener listener;

			public RequestDataListener(int requestId, DataListener listener) {
				this.requestId = requestId;
				this.listener = listener;
			}

			@Override
			public void receive(Intent intent) {
				if (intent == null) {
					return;
				}
				// The id is checked again so a reply for another request cannot complete this one.
				int requestId = intent.getIntExtra(REQUEST, -1);
				if (requestId != this.requestId) {
					return;
				}
				if (listener != null) {
					// A reply without RESULT counts as failure; e.g. RESULT 2 calls cancel, 0
					// calls success with DATA, any other value calls fail with DATA as the
					// message.
					int result = intent.getIntExtra(RESULT, RESULT_FAIL);
					if (result == RESULT_SUCCESS) {
						listener.success(intent.getStringExtra(DATA));
					} else if (result == RESULT_CANCEL) {
						listener.cancel();
					} else {
						listener.fail(intent.getStringExtra(DATA));
					}
				}
				// Removed after the callback, so each listener fires at most once; the entry is
				// dropped even when the DataListener is null.
				listeners.remove(this.requestId);
			}
		}

		@Override
		public void receive(Intent intent) {
			// Replies with an unknown or already answered id are dropped.
			int requestId = intent.getIntExtra(REQUEST, -1);
			RequestDataListener listener = listeners.get(requestId);
			if (listener != null) {
				listener.receive(intent);
			}
		}

		public void register(int requestId, DataListener listener) {
			listeners.put(requestId, new RequestDataListener(requestId, listener));
		}
	}

	/**
	 * Serves incoming requests of one type by calling the DataRequest and starting a reply at the
	 * RETURN action with the same id and a RESULT code.
	 */
	protected static class RequestDataReceiver implements ProcessDataReceiver {
		private final Context appContext;
		private final String type;
		private final DataRequest request;

		public RequestDataReceiver(@NonNull Context context, @NonNull String type, DataRequest request) {
			// The application context is kept because the DataRequest may answer after the
			// caller's context is gone.
			this.appContext = context.getApplicationContext();
			this.type = type;
			this.request = request;
		}

		private void sendResponse(@NonNull String requestUri, int requestId, int result, String data) {
			appContext.startService(new Intent(requestUri)
					.setPackage(appContext.getPackageName())
					.putExtra(TYPE, type)
					.putExtra(REQUEST, requestId)
					.putExtra(RESULT, result)
					.putExtra(DATA, data));
		}

		@Override
		public void receive(Intent intent) {
			if (intent == null) {
				return;
			}
			int requestId = intent.getIntExtra(REQUEST, -1);
			final String returnAction = intent.getStringExtra(RETURN);

			// Intents without a RETURN action, such as sendData events, cannot be answered and are
			// ignored, as are all requests when no DataRequest was given.
			if (request != null && returnAction != null) {
				// The DataRequest may answer later on any thread; each callback sends one reply,
				// and the requester acts only on the first reply for an id.
				request.request(intent.getStringExtra(DATA), new DataListener() {
					@Override
					public void success(String data) {
						sendResponse(returnAction, requestId, RESULT_SUCCESS, data);
					}

					@Override
					public void fail(String text) {
						sendResponse(returnAction, requestId, RESULT_FAIL, text);
					}

					@Override
					public void cancel() {
						sendResponse(returnAction, requestId, RESULT_CANCEL, null);
					}
				});
			}
		}
	}

	/**
	 * One-way messages of this type go to receiver, replacing any earlier registration for the
	 * type.
	 */
	public static void register(@NonNull String type, DataReceiver receiver) {
		registerReceiver(type, new EventDataReceiver(receiver));
	}

	/**
	 * Makes this process answer requests of this type through request.
	 */
	public static void registerResponse(@NonNull Context context, @NonNull String type, DataRequest request) {
		registerReceiver(type, new RequestDataReceiver(context, type, request));
	}

	/**
	 * Within one process a type holds either a RequestMapReceiver or a serving or event receiver:
	 * the first request of a type replaces any other registration with a new RequestMapReceiver,
	 * and later requests reuse it. The id and listener are registered under the lock before the
	 * intent is sent, so even a fast reply finds its listener.
	 */
	protected static void sendRequest(@NonNull Context context, @NonNull String requestUri, @NonNull String responseUri, @NonNull String type, @Nullable String data, DataListener listener) {
		int requestId;
		synchronized (receiversByType) {
			requestId = ++requestCounter;
			RequestMapReceiver requests;
			{
				ProcessDataReceiver existReceiver = receiversByType.get(type);
				if (!(existReceiver instanceof RequestMapReceiver)) {
					requests = new RequestMapReceiver();
					registerReceiver(type, requests);
				} else {
					requests = (RequestMapReceiver) existReceiver;
				}
			}

			requests.register(requestId, listener);
		}

		// setPackage keeps the intent inside this app's package, and the requestUri action selects
		// the endpoint service that handles it.
		context.startService(new Intent(requestUri)
				.setPackage(context.getPackageName())
				.putExtra(TYPE, type)
				.putExtra(RETURN, responseUri)
				.putExtra(DATA, data)
				.putExtra(REQUEST, requestId));
	}

	/**
	 * Carries no REQUEST or RETURN extra, so nothing comes back, even when no receiver exists.
	 */
	protected static void sendData(@NonNull Context context, @NonNull String requestUri, @NonNull String type, @Nullable String data) {
		context.startService(new Intent(requestUri)
				.setPackage(context.getPackageName())
				.putExtra(TYPE, type)
				.putExtra(DATA, data));
	}

	public ProcessBroadcastReceiver(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// Ignores intents whose action is not this endpoint's own, and any without TYPE.
		if (intent == null || !getAction().equals(intent.getAction())) {
			return;
		}
		String type = intent.getStringExtra(TYPE);
		if (type == null) {
			return;
		}

		// Receivers run on the IntentService worker thread, one intent at a time, while holding
		// the map lock.
		synchronized (receiversByType) {
			ProcessDataReceiver receiver = receiversByType.get(type);
			if (receiver != null) {
				receiver.receive(intent);
			} else {
				// A request for a type nobody serves is answered with RESULT_FAIL, so the
				// requester's listener gets fail with this message instead of waiting; events
				// without REQUEST and RETURN are dropped.
				if (intent.hasExtra(REQUEST) && intent.hasExtra(RETURN)) {
					// receiver not found
					startService(new Intent(intent.getStringExtra(RETURN))
							.setPackage(getPackageName())
							.putExtra(TYPE, type)
							.putExtra(REQUEST, intent.getIntExtra(REQUEST, -1))
							.putExtra(RESULT, RESULT_FAIL)
							.putExtra(DATA, "Can't find receiver for this response")
					);
				}
			}
		}
	}
}
