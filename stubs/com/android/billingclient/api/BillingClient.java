// Stand-in for Google Play Billing (not served here): the client of a store that holds nothing
// until a test's own call adds products (addProduct), owned purchases (addPurchase) or the answer
// to the next purchase flow of a product (queuePurchase). Without a queued purchase every flow ends
// cancelled by the user. All answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * The store is static, so every client in the process sees the same products and purchases
     * until reset; nothing comes from a Play service.
     */
    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> queuedPurchases = new ArrayList<>();
    /** Owned purchases, each with its product type. */
    private static final Map<Purchase, String> ownedPurchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProduct(ProductDetails productDetails) {
        products.add(productDetails);
    }

    public static void addPurchase(String productType, Purchase purchase) {
        ownedPurchases.put(purchase, productType);
    }

    public static void queuePurchase(Purchase purchase) {
        queuedPurchases.add(purchase);
    }

    public static void reset() {
        products.clear();
        queuedPurchases.clear();
        ownedPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** A disconnected client answers every call with SERVICE_DISCONNECTED. */
    private BillingResult result(int responseCode) {
        return BillingResult.newBuilder()
                .setResponseCode(ready ? responseCode : BillingResponseCode.SERVICE_DISCONNECTED)
                .build();
    }

    /**
     * Setup always succeeds here, one main-looper pass later, and nothing in this class calls
     * onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /** Drops the answers not yet delivered. */
    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature counts as supported while connected, unlike Play Billing, which answers
     * FEATURE_NOT_SUPPORTED for features the device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * No purchase screen is shown: the activity, offer token and account id are ignored, only the
     * first product counts, and the first queued purchase naming it is bought at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails productDetails = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase purchase : queuedPurchases) {
            if (purchase.getProducts().contains(productDetails.getProductId())) {
                queuedPurchases.remove(purchase);
                ownedPurchases.put(purchase, productDetails.getProductType());
                handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                        Collections.singletonList(purchase)));
                return result(BillingResponseCode.OK);
            }
        }
        handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : products) {
                if (ready && details.getProductId().equals(product.productId)
                        && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        BillingResult result = result(BillingResponseCode.OK);
        handler.post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<Purchase, String> owned : ownedPurchases.entrySet()) {
            if (ready && owned.getValue().equals(params.productType)) {
                found.add(owned.getKey());
            }
        }
        BillingResult result = result(BillingResponseCode.OK);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result, found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = ready && ownedPurchases.keySet().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /**
     * Nothing is marked acknowledged here; the call only checks that the token is owned.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        boolean owned = ownedPurchases.keySet().stream().anyMatch(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }
}
