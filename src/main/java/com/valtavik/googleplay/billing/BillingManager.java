/*
 * Drives Google Play Billing for the Unity game and reports results to BillingListener callbacks
 * as JSON strings. initialize stores the app key and listeners and opens the connection. The setup
 * and disconnect callbacks report to ConnectionListener and retry with a delay that doubles up to
 * ten minutes, until uninitialize stops them. requestProducts caches product details in
 * productMap, and purchaseProduct only buys ids already cached, so products must be requested
 * before a purchase. pendingProduct tracks the purchase in flight and is matched in
 * onPurchasesUpdated; finishTransaction then consumes or acknowledges the purchase.
 */
package com.valtavik.googleplay.billing;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valtavik.utils.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener,
        ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    public interface ConnectionListener {
        void connectionSuccess();

        void connectionFailed(int responseCode, String errorMessage);

        void disconnected();
    }

    public interface BillingListener {
        void invoke(String message);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ProductDetails> productMap = new HashMap<>();
    /**
     * billingReady is set by a successful setup and cleared by endConnection; it gates purchases
     * and purchase queries.
     */
    private volatile BillingClient billingClient;
    private volatile boolean billingReady;
    /**
     * Null until initialize sets it to true. uninitialize sets it to false, after which any
     * reconnect still posted returns without connecting.
     */
    private volatile Boolean connectionEnabled;
    private ConnectionListener connectionListener;
    private BillingListener billingListener;
    /**
     * Milliseconds to wait before the next reconnect; reset to 1000 by initialize and by a
     * successful setup.
     */
    private long retryDelay;
    private String appKey;
    /**
     * Product whose purchase flow is in progress. Null means none, and onPurchasesUpdated then
     * answers with a full purchases query instead of matching.
     */
    private ProductDetails pendingProduct;

    /**
     * Also marks billing as not ready, so calls made while reconnecting receive the not-ready
     * error.
     */
    private void endConnection() {
        Log.d("[BillingManager] endConnection");
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingReady = false;
    }

    /**
     * Compares the raw response code with 0 (OK). A client that is missing or not ready counts as
     * lacking subscription support.
     */
    private boolean isSubscriptionSupported() {
        if (billingClient != null && billingClient.isReady()) {
            return billingClient.isFeatureSupported("subscriptions").getResponseCode() == 0;
        }
        return false;
    }

    /**
     * Runs on the UI thread, posted by purchaseProduct. pendingProduct is set before launch so the
     * later purchase update can be matched to it, and each path that reports an error clears it
     * again.
     */
    private void launchPurchaseFlow(ProductDetails productDetails, String productId) {
        pendingProduct = productDetails;
        BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pendingProduct);

        if ("subs".equals(pendingProduct.getProductType())) {
            List<ProductDetails.SubscriptionOfferDetails> offers = pendingProduct.getSubscriptionOfferDetails();
            // A null offer list or more than one offer is rejected with code -2; otherwise the
            // first offer's token is attached to the params.
            if (offers == null || offers.size() > 1) {
                Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: SUBS product with multiple plans not supported");
                BillingError error = new BillingError(
                        productId,
                        -2,
                        "Google play subscription products with multiple plans are not supported.");
                billingListener.invoke(error.toListJSON().toString());
                // Cleared here as on a failed launch, because no purchase update will follow.
                pendingProduct = null;
                return;
            }
            productParams.setOfferToken(offers.get(0).getOfferToken());
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .b(this.appKey)
                .build();

        BillingResult result = billingClient.launchBillingFlow(UnityPlayer.currentActivity, flowParams);
        int responseCode = result.getResponseCode();
        String errorMessage = result.getDebugMessage();

        if (responseCode != BillingClient.BillingResponseCode.OK) {
            BillingError error = new BillingError(productId, responseCode, errorMessage);
            billingListener.invoke(error.toListJSON().toString());
            pendingProduct = null;
        }
    }

    /**
     * Caches each returned product's details by id, so a later result for the same id replaces the
     * earlier entry. It then passes the combined JSON to the listener.
     */
    private void handleProductsResult(BillingListener listener, RequestProducts requestProducts) {
        for (BillingProduct productData : requestProducts.getProducts()) {
            productMap.put(productData.getProductDetails().getProductId(), productData.getProductDetails());
        }
        listener.invoke(requestProducts.toJSON().toString());
    }

    /**
     * The two result handlers differ only in the flag given to toJSON: false for a purchases
     * query, true for a restore.
     */
    private static void handlePurchasesResult(BillingListener listener, RequestPurchases requestPurchases) {
        listener.invoke(requestPurchases.toJSON(false).toString());
    }

    private static void handleRestoreResult(BillingListener listener, RequestPurchases requestPurchases) {
        listener.invoke(requestPurchases.toJSON(true).toString());
    }

    /**
     * Does nothing once connectionEnabled is false. Otherwise it closes any previous client and
     * builds a new one on the current Unity activity, with this object as both the purchase
     * listener and the state listener.
     */
    private void startConnection() {
        Log.d("[BillingManager] startConnection");
        if (!connectionEnabled) {
            return;
        }
        endConnection();
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(this);
    }

    private void scheduleReconnect() {
        // The delay for this attempt is read before it is doubled. Starting from 1000 ms,
        // consecutive failures wait 1 s, 2 s, 4 s, 8 s and so on, and the wait stops growing at
        // 600000 ms (10 minutes).
        handler.postDelayed(this::startConnection, retryDelay);
        retryDelay = Math.min(retryDelay * 2, TimeUnit.MINUTES.toMillis(10));
    }

    /**
     * One-time "inapp" purchases are consumed, so they can be bought again, and "subs" purchases
     * are acknowledged; any other type is only logged. The results arrive in onConsumeResponse or
     * onAcknowledgePurchaseResponse, which only log them.
     */
    public void finishTransaction(String type, String purchaseToken) {
        Log.d("[BillingManager] finishTransaction. Type: " + type);
        if ("inapp".equals(type)) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(consumeParams, this);
        } else if ("subs".equals(type)) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, this);
        } else {
            Log.e("[BillingManager] finishTransaction. Error: Unknown product type.");
        }
    }

    /**
     * Must run before the other public methods, which use billingListener, connectionListener and
     * the billingClient that is set here and in startConnection.
     */
    public void initialize(String appKey, ConnectionListener connectionListener, BillingListener billingListener) {
        Log.d("[BillingManager] initialize.");
        this.appKey = appKey;
        this.connectionListener = connectionListener;
        this.billingListener = billingListener;
        connectionEnabled = true;
        retryDelay = 1000;
        startConnection();
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        String errorMessage = result.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onAcknowledgePurchaseResponse: Success.");
        } else {
            Log.e("[BillingManager] onAcknowledgePurchaseResponse: Failed. Code: " + responseCode + ", Message: " + errorMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d("[BillingManager] onBillingServiceDisconnected.");
        connectionListener.disconnected();
        scheduleReconnect();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        int responseCode = result.getResponseCode();
        String msg = result.getDebugMessage();
        // Success makes billing usable and resets the back-off. Failure reports the code and
        // retries after the next, longer delay.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onBillingSetupFinished. Success.");
            billingReady = true;
            retryDelay = 1000;
            connectionListener.connectionSuccess();
        } else {
            Log.d("[BillingManager] onBillingSetupFinished. Error.");
            connectionListener.connectionFailed(responseCode, msg);
            scheduleReconnect();
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult result, @NonNull String purchaseToken) {
        int responseCode = result.getResponseCode();
        String errorMessage = result.getDebugMessage();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d("[BillingManager] onConsumeResponse: Success.");
        } else {
            Log.e("[BillingManager] onConsumeResponse: Failed. Code: " + responseCode + ", Message: " + errorMessage);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {
        Log.d("[BillingManager] onPurchasesUpdated.");
        // An update that arrives with no pending product is answered with a full purchases query.
        if (pendingProduct == null) {
            requestPurchases(billingListener);
            return;
        }

        int responseCode = result.getResponseCode();
        String errorMessage = result.getDebugMessage();
        // On an error result the pending product is reported as failed. If purchases came back
        // anyway, a full query reports them.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            BillingError error = new BillingError(pendingProduct.getProductId(), responseCode, errorMessage);
            billingListener.invoke(error.toListJSON().toString());
            pendingProduct = null;
            if (list != null && !list.isEmpty()) {
                requestPurchases(billingListener);
            }
            return;
        }
        if (list != null && !list.isEmpty()) {
            boolean needMerge = false;
            Purchase purchase = null;
            // A purchase matches only if it holds exactly the pending product id. Any other
            // purchase sets needMerge and is reported through a full query after the match. For
            // example, with A pending, a list [A] reports A alone, while [A, B] reports A and then
            // queries all purchases.
            for (Purchase p : list) {
                List<String> ids = p.getProducts();
                if (ids.contains(pendingProduct.getProductId()) && ids.size() == 1) {
                    purchase = p;
                } else {
                    if (!needMerge) {
                        needMerge = true;
                    }
                }
            }
            // If nothing matched, pendingProduct stays set, so a later update can still be matched
            // to it.
            if (purchase != null) {
                BillingPurchase billingPurchase = new BillingPurchase(pendingProduct.getProductType(), purchase);
                billingListener.invoke(billingPurchase.toListJSON().toString());
                pendingProduct = null;
            }
            if (needMerge) {
                requestPurchases(billingListener);
            }
        }
    }

    /**
     * Checks run in order: connection ready (code -1 with an empty id), product cached by
     * requestProducts (ITEM_UNAVAILABLE), and subscription support for subs products (-2). Each
     * failure is reported to the listener as an errors list. Only when all three pass is the flow
     * launched on the UI thread.
     */
    public void purchaseProduct(String productId) {
        Log.d("[BillingManager] purchaseProduct: ProductId: " + productId);
        if (!billingReady) {
            Log.e("[BillingManager] purchaseProduct: Error: Billing is not ready.");
            BillingError error = new BillingError(
                    "",
                    -1,
                    "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        ProductDetails product = productMap.get(productId);
        if (product == null) {
            Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: No product.");
            BillingError error = new BillingError(
                    productId,
                    BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                    "No product.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        if ("subs".equals(product.getProductType()) && !isSubscriptionSupported()) {
            Log.e("[BillingManager] purchaseProduct: ProductId: " + productId + ", Error: Google play not support subscriptions.");
            BillingError error = new BillingError(
                    productId,
                    -2,
                    "Google play not support subscriptions.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(() -> launchPurchaseFlow(product, productId));
    }

    public void requestProducts(String[] ids, BillingListener billingListener) {
        Log.d("[BillingManager] requestProducts.");
        final boolean subscriptionSupported = isSubscriptionSupported();
        // The count passed to RequestProducts equals the number of queries started below: 1 for
        // one-time products, or 2 when subscription products are queried too. One handler receives
        // every result.
        RequestProducts handler = new RequestProducts(1 + ((subscriptionSupported) ? 1 : 0),
                requestProducts -> handleProductsResult(billingListener, requestProducts));
        try {
            // When subscriptions are supported, every id is queried both as inapp and as subs,
            // because the caller passes ids without a type.
            List<QueryProductDetailsParams.Product> inAppIds = new ArrayList<>();
            for (String id : ids) {
                QueryProductDetailsParams.Product productBuilder = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id).setProductType("inapp").build();
                inAppIds.add(productBuilder);
            }
            QueryProductDetailsParams inAppProductParams = QueryProductDetailsParams.newBuilder().setProductList(inAppIds).build();
            billingClient.queryProductDetailsAsync(inAppProductParams, handler);
        } catch (Exception e) {
            // A query that throws before it starts is passed to the handler as an exception
            // instead of a result.
            handler.onException(e);
        }
        if (subscriptionSupported) {
            try {
                List<QueryProductDetailsParams.Product> subsIds = new ArrayList<>();
                for (String id : ids) {
                    QueryProductDetailsParams.Product productBuilder = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id).setProductType("subs").build();
                    subsIds.add(productBuilder);
                }
                QueryProductDetailsParams subsProductParams = QueryProductDetailsParams.newBuilder().setProductList(subsIds).build();
                billingClient.queryProductDetailsAsync(subsProductParams, handler);
            } catch (Exception e) {
                handler.onException(e);
            }
        }
    }

    /**
     * Also called from onPurchasesUpdated with the stored listener. It queries owned purchases of
     * each supported type, using one handler whose count matches the number of queries started.
     */
    public void requestPurchases(BillingListener billingListener) {
        Log.d("[BillingManager] requestPurchases.");
        if (!billingReady) {
            Log.e("[BillingManager] requestPurchases: Error: Billing is not ready.");
            BillingError error = new BillingError(
                    "",
                    -1,
                    "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        boolean subscriptionSupported = isSubscriptionSupported();
        RequestPurchases handler = new RequestPurchases(1 + (subscriptionSupported ? 1 : 0),
                requestPurchases -> handlePurchasesResult(billingListener, requestPurchases));
        QueryPurchasesParams inAppQueryParams = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billingClient.queryPurchasesAsync(inAppQueryParams, handler.getRequest("inapp"));

        if (subscriptionSupported) {
            QueryPurchasesParams subsQueryParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
            billingClient.queryPurchasesAsync(subsQueryParams, handler.getRequest("subs"));
        }
    }

    /**
     * Restore covers subscriptions only. It fails with -2 when subscriptions are unsupported, and
     * otherwise runs a single subs query whose result is passed on with the restore flag.
     */
    public void restorePurchases(BillingListener billingListener) {
        Log.d("[BillingManager] restorePurchases.");
        if (!billingReady) {
            Log.e("[BillingManager] restorePurchases: Error: Billing is not ready.");
            BillingError error = new BillingError(
                    "",
                    -1,
                    "Billing is not ready.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        if (!isSubscriptionSupported()) {
            Log.e("[BillingManager] restorePurchases: Error: Google play not support subscriptions.");
            BillingError error = new BillingError(
                    "",
                    -2,
                    "Google play not support subscriptions.");
            billingListener.invoke(error.toListJSON().toString());
            return;
        }

        RequestPurchases handler = new RequestPurchases(1,
                requestPurchases -> handleRestoreResult(billingListener, requestPurchases));

        QueryPurchasesParams subsQueryParams = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(subsQueryParams, handler.getRequest("subs"));
    }

    /**
     * Ends the connection and disables reconnects, so a retry already posted to the handler
     * returns without connecting; initialize can enable them again.
     */
    public void uninitialize() {
        Log.d("[BillingManager] uninitialize.");
        endConnection();
        connectionEnabled = false;
    }
}
