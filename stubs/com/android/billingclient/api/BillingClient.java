// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): not the real library.
// A billing service with no store behind it: it connects, but every product lookup answers
// ITEM_UNAVAILABLE unless a test armed the product through BillingStandIn. All callbacks are
// posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingStandIn";

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK once the main looper runs, and never calls onBillingServiceDisconnected;
     * the real client's setup can fail, and its connection can drop later.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection for " + context.getPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected (no store)"));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        String message = "";
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
            message = "not connected";
        } else {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                BillingStandIn.Armed armed = BillingStandIn.armed.get(product.getProductId());
                Log.d(TAG, "queryProductDetailsAsync " + product.getProductId() + " (" + product.getProductType() + "): " + (armed == null ? "unknown" : "armed"));
                if (armed != null) {
                    found.add(new ProductDetails(product.getProductId(), product.getProductType(), armed.priceMicros, armed.currency));
                }
            }
            if (found.isEmpty()) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
                message = "no store: product not available";
            }
        }
        final BillingResult result = new BillingResult(code, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(result, found);
            }
        });
    }

    /**
     * Returns at once and shows no purchase screen over the activity; the real flow opens the
     * Google Play purchase UI.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        final ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        final String productId = details.getProductId();
        Log.d(TAG, "launchBillingFlow " + productId + " from " + activity.getClass().getSimpleName());
        if (BillingStandIn.owned.containsValue(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, productId + " is owned and not consumed");
        }
        final BillingStandIn.Armed armed = BillingStandIn.armed.remove(productId);
        if (armed == null) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no store: product not available");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (armed.outcome == BillingStandIn.CANCELED) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
                    return;
                }
                int state = armed.outcome == BillingStandIn.PENDING ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED;
                Purchase purchase = new Purchase(BillingStandIn.newOrderId(), BillingStandIn.newToken(productId), state, Collections.singletonList(productId));
                if (state == Purchase.PurchaseState.PURCHASED) {
                    BillingStandIn.owned.put(purchase.getPurchaseToken(), productId);
                }
                Log.d(TAG, "purchase " + purchase.getOrderId() + " of " + productId + " state " + state);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.getPurchaseToken();
        String productId = BillingStandIn.owned.remove(token);
        Log.d(TAG, "consumeAsync " + token + ": " + (productId == null ? "not owned" : "consumed " + productId));
        final BillingResult result = productId == null
                ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token")
                : new BillingResult(BillingResponseCode.OK, "");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(result, token);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without setListener or enablePendingPurchases; the real build() throws
         * IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
