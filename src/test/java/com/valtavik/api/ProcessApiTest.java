/*
 * Tests request and reply traffic between the game's side and the host's side for login, friends
 * and minimize calls. Every intent a side sends is read back in order with sent(), and toExternal
 * or toCasino hands it to the other side's service. One round trip is therefore a request sent
 * inside in(), handled by the other side, and its reply fed back. Callbacks of the shared listener
 * land in got for checking.
 */
package com.valtavik.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valtavik.activities.MainActivity;
import com.valtavik.api.appLifecycle.CasinoServiceAppLifecycleManager;
import com.valtavik.api.appLifecycle.ServiceAppLifecycleProvider;
import com.valtavik.api.data.PlayerId;
import com.valtavik.api.data.PlayerInfo;
import com.valtavik.api.friends.CasinoFriendsProvider;
import com.valtavik.api.friends.CasinoServiceFriendsManager;
import com.valtavik.api.friends.FriendsProvider;
import com.valtavik.api.login.CasinoServiceLoginManager;
import com.valtavik.api.login.DgvgLoginData;
import com.valtavik.api.login.LoginListener;
import com.valtavik.api.login.ServiceLoginProvider;
import com.valtavik.api.provider.ProvidersManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's process and the host's process each keep their own handlers; here the static handler
 * map is swapped per side, and each side is driven with the intents the other side sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessApiTest {
	private final Map<Object, Object> casino = new HashMap<>();
	private final Map<Object, Object> external = new HashMap<>();
	/**
	 * Each callback as "success <data>", "fail <text>" or "cancel", kept in arrival order so tests
	 * check content and order.
	 */
	private final List<String> got = new ArrayList<>();
	private final DataListener listener = new DataListener() {
		@Override
		public void success(String data) {
			got.add("success " + data);
		}

		@Override
		public void fail(String text) {
			got.add("fail " + text);
		}

		@Override
		public void cancel() {
			got.add("cancel");
		}
	};
	private Application app;

	@SuppressWarnings("unchecked")
	private static Map<Object, Object> receivers() throws Exception {
		// receiversByType is private and static, so it is reached by reflection; the live map is
		// returned, and clearing or filling it changes what the receivers see.
		Field field = ProcessBroadcastReceiver.class.getDeclaredField("receiversByType");
		field.setAccessible(true);
		return (Map<Object, Object>) field.get(null);
	}

	@Before
	public void setUp() throws Exception {
		// The static prepared flag and handler map carry over between tests in one JVM, so both
		// are reset before MainActivity is built.
		Field prepared = CasinoProcessBroadcastReceiver.class.getDeclaredField("prepared");
		prepared.setAccessible(true);
		prepared.setBoolean(null, false);
		receivers().clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		// Drops intents started while building the activity, so sent() returns only those the test
		// causes.
		shadowOf(app).clearStartedServices();
	}

	/**
	 * The static map is loaded with this side's handlers before the run, and whatever the run
	 * leaves in it is copied back afterwards, so handlers registered during the run stay with that
	 * side. If the run throws, the saved map is left unchanged.
	 */
	private void in(Map<Object, Object> process, ThrowingRunnable run) throws Throwable {
		Map<Object, Object> receivers = receivers();
		receivers.clear();
		receivers.putAll(process);
		run.run();
		process.clear();
		process.putAll(receivers);
	}

	private Intent sent() {
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * Hands the intent to the service of the host's process and returns the reply it sends, if any.
	 */
	private Intent toExternal(Intent intent) throws Throwable {
		// onHandleIntent is called directly, so handling finishes before sent() reads any reply it
		// started.
		in(external, () -> Robolectric.buildIntentService(ExternalProcessBroadcastReceiver.class, intent).get().onHandleIntent(intent));
		return sent();
	}

	private void toCasino(Intent intent) throws Throwable {
		in(casino, () -> Robolectric.buildIntentService(CasinoProcessBroadcastReceiver.class, intent).get().onHandleIntent(intent));
	}

	@Test
	public void loginRepliesReachTheirOwnListeners() throws Throwable {
		List<LoginListener<DgvgLoginData>> logins = new ArrayList<>();
		// The host records each listener it is handed, one per login request, so the test can
		// answer them later in any order.
		in(external, () -> CasinoServiceLoginManager.setLoginAuthDataProvider(app, logins::add));
		in(casino, () -> {
			for (int i = 0; i < 3; i++) new ServiceLoginProvider().login(listener);
		});
		Intent[] requests = {sent(), sent(), sent()};
		// No request gets an immediate reply; the host waits until its recorded listener is
		// called.
		for (Intent request : requests) assertNull(toExternal(request));

		// Answers the second, first and third requests in that order; each answer sends a reply
		// that toCasino delivers, and got shows each reached its own request's listener.
		logins.get(1).fail("denied");
		toCasino(sent());
		logins.get(0).success(new DgvgLoginData("tok", true));
		toCasino(sent());
		logins.get(2).cancel();
		toCasino(sent());
		assertEquals(asList("fail denied", "success {\"token\":\"tok\",\"isSandbox\":true}", "cancel"), got);
	}

	@Test
	public void requestsSentTogetherKeepTheirOwnIds() throws Throwable {
		ServiceLoginProvider login = new ServiceLoginProvider();
		login.login(listener);
		List<Thread> threads = new ArrayList<>();
		// The loop waits until each thread is BLOCKED on a monitor while this thread holds the
		// map's, so both logins proceed together once the block is left.
		synchronized (receivers()) {
			for (int i = 0; i < 2; i++) {
				Thread thread = new Thread(() -> login.login(listener));
				thread.start();
				while (thread.getState() != Thread.State.BLOCKED) Thread.yield();
				threads.add(thread);
			}
		}
		for (Thread thread : threads) thread.join();
		// Discards the first, single-threaded login's request; the next two come from the threads
		// and must carry different REQUEST ids.
		sent();
		assertNotEquals(sent().getIntExtra(ProcessBroadcastReceiver.REQUEST, 0), sent().getIntExtra(ProcessBroadcastReceiver.REQUEST, 0));
	}

	@Test
	public void registeredFriendsProviderServesTheGame() throws Throwable {
		List<String> invites = new ArrayList<>();
		CasinoFriendsProvider host = new CasinoFriendsProvider() {
			@Override
			public String getSocialId() {
				return "fb";
			}

			@Override
			public void getFriends(CasinoListener<List<PlayerInfo>> l) {
				l.success(asList(new PlayerInfo("fb", "u1", "Ann", "a.png", true, 5)));
			}

			@Override
			public void findBuddy(PlayerId id, CasinoListener<PlayerInfo> l) {
				l.success(new PlayerInfo(id.getSocial(), id.getSocialUid(), "Bob", "b.png", false, id.getId()));
			}

			@Override
			public void inviteToTable(PlayerId id, String url) {
				invites.add((id == null ? "nobody" : id.getSocialUid()) + " " + url);
			}
		};
		in(external, () -> CasinoServiceFriendsManager.registerProvider(app, host));
		// Registering on the host sends an intent to the game; once handled,
		// AndroidFriendsProvider is available from ProvidersManager.
		toCasino(sent());
		FriendsProvider friends = (FriendsProvider) ProvidersManager.getProvider("AndroidFriendsProvider");
		assertEquals("fb", friends.getSocialId());

		// ID 7 comes back as Bob's last login, since the host's findBuddy passes id.getId() as
		// that value.
		String bob = "{\"ID\":7,\"SOCIAL\":\"fb\",\"SOCIAL_UID\":\"u2\"}";
		in(casino, () -> {
			friends.getFriends(listener);
			friends.findBuddy(bob, listener);
			friends.findBuddy("not json", listener);
			friends.inviteToTable(bob, "https://table/1");
			friends.inviteToTable("{}", "https://table/2");
		});
		Intent[] requests = {sent(), sent(), sent(), sent(), sent()};
		// getFriends and both findBuddy calls get replies that are fed back; the two invites are
		// one-way and send none.
		for (int i = 0; i < 3; i++) toCasino(toExternal(requests[i]));
		assertNull(toExternal(requests[3]));
		assertNull(toExternal(requests[4]));

		PlayerInfo ann = PlayerInfo.parseAll(new JSONArray(got.get(0).substring("success ".length()))).get(0);
		PlayerInfo buddy = PlayerInfo.parse(new JSONObject(got.get(1).substring("success ".length())));
		assertEquals(asList("Ann", "u2", "Bob", 7L), asList(ann.getNick(), buddy.getSocialUid(), buddy.getNick(), buddy.getLastLogin()));
		// The unparsable id reaches the listener as this failure, and "{}" becomes a null
		// PlayerId, shown as "nobody".
		assertEquals("fail FindBuddy: Can't get player id from data", got.get(2));
		assertEquals(asList("u2 https://table/1", "nobody https://table/2"), invites);
	}

	@Test
	public void minimizeReachesTheHostWithoutReply() throws Throwable {
		int[] minimized = {0};
		in(external, () -> CasinoServiceAppLifecycleManager.setMinimizeProvider(() -> minimized[0]++));
		in(casino, () -> new ServiceAppLifecycleProvider().minimize());
		assertNull(toExternal(sent()));
		assertEquals(1, minimized[0]);
	}

	@Test
	public void unansweredRequestFails() throws Throwable {
		// The host has no login handler in this test, yet it still replies, and that reply fails
		// the listener.
		in(casino, () -> new ServiceLoginProvider().login(listener));
		toCasino(toExternal(sent()));
		assertEquals(asList("fail Can't find receiver for this response"), got);
	}
}
