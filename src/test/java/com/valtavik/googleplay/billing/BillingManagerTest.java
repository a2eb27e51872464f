/*
 * Tests BillingManager against a BillingClient whose products and purchases are filled through
 * static methods and cleared before each test. Each test's manager is initialized with listeners
 * that record connection events and the JSON messages it sends. Main-looper work runs only through
 * idle() or idleFor, so callbacks and delayed reconnects happen at known points. The tests cover
 * reconnect timing, behaviour after uninitialize, product and purchase JSON, refused purchases and
 * finishing transactions.
 */
package com.valtavik.googleplay.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.valtavik.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * JSON expected for each listed product; prices are in micros, so 990000 is 0.99 USD and
     * 4990000 is 4.99 USD.
     */
    private static final String COINS_JSON = "{\"price_currency_code\":\"USD\",\"price_amount_micros\":990000,"
            + "\"productId\":\"coins\",\"title\":\"Coins\",\"description\":\"100 coins\",\"type\":\"inapp\"}";
    private static final String VIP_JSON = "{\"price_currency_code\":\"USD\",\"price_amount_micros\":4990000,"
            + "\"productId\":\"vip\",\"title\":\"VIP\",\"description\":\"Monthly\",\"type\":\"subs\"}";

    /**
     * connection records listener callbacks in order; messages collects every JSON string sent,
     * through the initialize callback or a per-call one, and last() reads the newest.
     */
    private final List<String> connection = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private BillingManager manager;

    @Before
    public void setUp() {
        BillingClient.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // coins has a one-time price, vip one subscription plan and vip2 two plans, the case
        // BillingManager refuses.
        BillingClient.addProduct(new ProductDetails("coins", "inapp", "Coins", "100 coins",
                new ProductDetails.OneTimePurchaseOfferDetails("USD", 990000), null));
        BillingClient.addProduct(new ProductDetails("vip", "subs", "VIP", "Monthly", null,
                Collections.singletonList(plan("vip-monthly", 4990000))));
        BillingClient.addProduct(new ProductDetails("vip2", "subs", "VIP", "Two plans", null,
                Arrays.asList(plan("vip2-monthly", 4990000), plan("vip2-yearly", 49990000))));
        manager = new BillingManager();
        manager.initialize("account", new BillingManager.ConnectionListener() {
            @Override
            public void connectionSuccess() {
                connection.add("success");
            }

            @Override
            public void connectionFailed(int responseCode, String errorMessage) {
                connection.add("failed " + responseCode);
            }

            @Override
            public void disconnected() {
                connection.add("disconnected");
            }
        }, messages::add);
        // Connection setup completes on the main looper, so every test starts with "success"
        // recorded.
        idle();
    }

    private static ProductDetails.SubscriptionOfferDetails plan(String offerToken, long micros) {
        return new ProductDetails.SubscriptionOfferDetails(offerToken,
                Collections.singletonList(new ProductDetails.PricingPhase("USD", micros)));
    }

    private static Purchase purchase(String productId, String token) {
        // Purchase state 1 and time 1000 match the purchaseJSON form, whose orderId is "GPA."
        // followed by the token.
        return new Purchase(Collections.singletonList(productId), token, "GPA." + token, 1, 1000L);
    }

    private static String purchaseJSON(String productId, String type, String token) {
        return "{\"productsId\":[\"" + productId + "\"],\"type\":\"" + type + "\",\"purchaseToken\":\"" + token
                + "\",\"orderId\":\"GPA." + token + "\",\"purchaseState\":1,\"purchaseTime\":1000}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String last() {
        return messages.get(messages.size() - 1);
    }

    private void requestProducts() {
        // unknown is not in the store, so the reply shows an unknown id is not listed.
        manager.requestProducts(new String[]{"coins", "vip", "vip2", "unknown"}, messages::add);
        idle();
    }

    @Test
    public void connectsAndReconnectsAfterTheBackoffDelay() {
        assertEquals(Collections.singletonList("success"), connection);

        manager.onBillingServiceDisconnected();
        // At 999 ms only the disconnect is recorded; one more millisecond, 1000 in all, brings the
        // reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(Arrays.asList("success", "disconnected"), connection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("success", "disconnected", "success"), connection);

        // A failed setup with code 3 is reported as "failed 3" and retried after the same 1000 ms.
        manager.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(3).setDebugMessage("unavailable").build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("success", "disconnected", "success", "failed 3", "success"), connection);
    }

    @Test
    public void uninitializeEndsTheConnectionAndStopsReconnects() {
        manager.onBillingServiceDisconnected();
        // Uninitialize after a disconnect cancels the pending reconnect, so even 10 seconds later
        // nothing new is recorded.
        manager.uninitialize();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("success", "disconnected"), connection);

        manager.purchaseProduct("coins");
        // Without a connection the purchase fails at once with code -1 and an empty product id.
        assertEquals("{\"errors\":[{\"productsId\":[\"\"],\"errorCode\":-1,\"errorMessage\":\"Billing is not ready.\"}]}", last());
        // The ended client still gets the query, and its answer becomes an error entry.
        requestProducts();
        assertEquals("{\"products\":[],\"errors\":[{\"errorCode\":-1,\"errorMessage\":\"\"}]}", last());
    }

    @Test
    public void requestProductsAnswersTheKnownProducts() {
        requestProducts();
        // vip2 is cached but has no single price, so it is not listed.
        assertEquals("{\"products\":[" + COINS_JSON + "," + VIP_JSON + "],\"errors\":[]}", last());
    }

    @Test
    public void purchaseProductAnswersAnErrorUnlessThePurchaseWasQueued() {
        // coins is not cached before requestProducts, so the purchase fails with code 4.
        manager.purchaseProduct("coins");
        assertEquals("{\"errors\":[{\"productsId\":[\"coins\"],\"errorCode\":4,\"errorMessage\":\"No product.\"}]}", last());

        requestProducts();
        // Once cached the purchase starts, but with nothing queued in the store the answer is code
        // 1 with an empty message.
        manager.purchaseProduct("coins");
        idle();
        assertEquals("{\"errors\":[{\"productsId\":[\"coins\"],\"errorCode\":1,\"errorMessage\":\"\"}]}", last());

        // A queued purchase is answered with its purchase list; the JSON names vip's type, subs,
        // though purchase() sets no type.
        BillingClient.queuePurchase(purchase("vip", "t1"));
        manager.purchaseProduct("vip");
        idle();
        assertEquals("{\"purchases\":[" + purchaseJSON("vip", "subs", "t1") + "]}", last());
    }

    @Test
    public void refusedMultiPlanSubscriptionDoesNotClaimALaterUpdate() {
        requestProducts();
        manager.purchaseProduct("vip2");
        idle();
        assertEquals("{\"errors\":[{\"productsId\":[\"vip2\"],\"errorCode\":-2,"
                + "\"errorMessage\":\"Google play subscription products with multiple plans are not supported.\"}]}", last());

        // An unsolicited failed update is answered with the purchase list, not as vip2's result.
        manager.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(6).build(), null);
        idle();
        assertEquals("{\"restore\":false,\"purchases\":[],\"errors\":[]}", last());
    }

    @Test
    public void requestAndRestorePurchasesListWhatTheStoreHolds() {
        BillingClient.addPurchase("inapp", purchase("coins", "t1"));
        BillingClient.addPurchase("subs", purchase("vip", "t2"));

        // requestPurchases lists inapp then subs; restorePurchases sets restore to true and lists
        // only the subscription.
        manager.requestPurchases(messages::add);
        idle();
        assertEquals("{\"restore\":false,\"purchases\":[" + purchaseJSON("coins", "inapp", "t1") + ","
                + purchaseJSON("vip", "subs", "t2") + "],\"errors\":[]}", last());

        manager.restorePurchases(messages::add);
        idle();
        assertEquals("{\"restore\":true,\"purchases\":[" + purchaseJSON("vip", "subs", "t2") + "],\"errors\":[]}", last());
    }

    @Test
    public void finishTransactionConsumesInappAndAcknowledgesSubscriptions() {
        BillingClient.addPurchase("inapp", purchase("coins", "t1"));
        BillingClient.addPurchase("subs", purchase("vip", "t2"));
        // Clears earlier logs so only the consume and acknowledge results are searched.
        ShadowLog.clear();

        // Each purchase is finished by its type and token: inapp ones are consumed, subscriptions
        // acknowledged.
        manager.finishTransaction("inapp", "t1");
        manager.finishTransaction("subs", "t2");
        idle();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("[BillingManager] onConsumeResponse: Success."));
        assertTrue(logs.contains("[BillingManager] onAcknowledgePurchaseResponse: Success."));

        // The consumed coins purchase is gone from the store, while the acknowledged vip one
        // remains.
        manager.requestPurchases(messages::add);
        idle();
        assertEquals("{\"restore\":false,\"purchases\":[" + purchaseJSON("vip", "subs", "t2") + "],\"errors\":[]}", last());
    }
}
