/*
 * Wraps a Play Billing client. The constructor connects and registers the purchases listener, and
 * initiatePurchase, after reconnecting if needed, looks up the product and launches the purchase
 * flow. The updates listener turns each bought or pending purchase into a server notification,
 * which is saved to file through SdkTools, handed to the listener with its transactions path, and
 * consumed when bought. State is shared through fields: the activity and product of the latest
 * purchase, the listener, and the static instance that payOnResume uses. The game order id is read
 * from INDOPlatformService.orDerData, which must already hold the order for the current purchase.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.example.indofunsdk.base.INDOPlatformService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app purchases. All results reach the listener later, on the main thread, so
 * callers may set the listener right after initiatePurchase.
 * The notification params sent for a purchase carry status "1" when it is bought and "2" when it
 * is pending (the callers send "4" for a cancel themselves), order_id is the Google order id,
 * amount is the product's price in whole units (990000 micros gives "0.99"), currency its ISO
 * code, purchase_token the Google purchase token.
 */
public class SdkGooglePlayUtil {
    private static final String TAG = "SdkGooglePlayUtil";
    /**
     * The last created instance; payOnResume hands the stored orders to its listener.
     */
    private static SdkGooglePlayUtil current;
    /**
     * Built once and reused; initiatePurchase may call startConnection on it again when it is not
     * ready.
     */
    private final BillingClient billingClient;
    /**
     * Replaced on each initiatePurchase; the flow launches over it, and it is the context used to
     * save orders.
     */
    private Activity activity;
    /**
     * The product last looked up, whose price goes into the notification.
     */
    private ProductDetails productDetails;
    /**
     * Every billing callback calls it directly, so it has to be set before any result can arrive.
     */
    private OnPurchaseListener listener;

    public interface OnPurchaseListener {
        /**
         * GPA_id is the Google order id. On a resend from payOnResume, productId is null and
         * isPending is false.
         */
        void onPurchaseSuccess(String notificationUrl, String GPA_id, String productId, HashMap<String, Object> notificationParams, boolean isPending);

        /**
         * errorCode is a BillingClient.BillingResponseCode value, or ITEM_UNAVAILABLE when the
         * product lookup comes back empty.
         */
        void onPurchaseError(int errorCode);

        void onPurchaseCancel();
    }

    public SdkGooglePlayUtil(Activity activity) {
        this.activity = activity;
        // Each new instance replaces the static one, so payOnResume always uses the newest
        // instance's listener.
        current = this;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int code = billingResult.getResponseCode();
                        // OK hands each purchase to handlePurchase, USER_CANCELED goes to
                        // onPurchaseCancel, and any other code goes to onPurchaseError with that
                        // code.
                        if (code == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                            listener.onPurchaseCancel();
                        } else {
                            Log.d(TAG, "onPurchasesUpdated: " + code + " " + billingResult.getDebugMessage());
                            listener.onPurchaseError(code);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();
        // The setup result is only logged; initiatePurchase checks isReady itself before each
        // purchase.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void setOnPurchaseListener(OnPurchaseListener l) {
        listener = l;
    }

    public void initiatePurchase(Activity activity, final String productId) {
        // Replaces the stored activity so the billing flow opens over the caller's current screen.
        this.activity = activity;
        if (billingClient.isReady()) {
            queryAndLaunch(productId);
            return;
        }
        // Not connected yet (or any more): connect first, then buy.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAndLaunch(productId);
                } else {
                    listener.onPurchaseError(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void queryAndLaunch(String productId) {
        // Looks up exactly one one-time (INAPP) product by its id.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                int code = billingResult.getResponseCode();
                if (code != BillingClient.BillingResponseCode.OK) {
                    listener.onPurchaseError(code);
                    return;
                }
                // An id that Play does not return gives an empty list with an OK code, so it is
                // reported as ITEM_UNAVAILABLE.
                if (productDetailsList.isEmpty()) {
                    listener.onPurchaseError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    return;
                }
                // Kept for handlePurchase, which takes the price from it; the next lookup
                // overwrites it.
                productDetails = productDetailsList.get(0);
                BillingFlowParams.ProductDetailsParams detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(detailsParams))
                        .build();
                // Only a failure to launch is reported here; the outcome of the flow itself
                // arrives later through onPurchasesUpdated.
                BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
                if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    listener.onPurchaseError(launchResult.getResponseCode());
                }
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        // Only PURCHASED and PENDING go on; a purchase in any other state, such as
        // UNSPECIFIED_STATE, is logged and dropped.
        if (state != Purchase.PurchaseState.PURCHASED && state != Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "handlePurchase: ignored state " + state);
            return;
        }
        boolean isPending = state == Purchase.PurchaseState.PENDING;
        String googleOrderId = purchase.getOrderId();
        // Takes the first product id; queryAndLaunch only ever buys a single product.
        String productId = purchase.getProducts().get(0);
        // For example, a game order id of 123 gives "transactions/123"; the id comes from the
        // order placed before this purchase.
        String path = "transactions/" + INDOPlatformService.orDerData.getData().getGame_order_id();
        // The price comes from the last product looked up rather than from the purchase, so both
        // must concern the same product.
        ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", isPending ? "2" : "1");
        params.put("order_id", googleOrderId);
        // For example, 15000000000 micros becomes 15000.000000, stripping trailing zeros gives
        // 1.5E+4, and toPlainString prints "15000".
        params.put("amount", BigDecimal.valueOf(offer.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString());
        params.put("currency", offer.getPriceCurrencyCode());
        params.put("purchase_token", purchase.getPurchaseToken());
        // Kept on file until the server confirms it, so payOnResume can send it again.
        SdkTools.saveOrderDataToFile(googleOrderId, path, params, activity);
        // The listener hears of the purchase before consumption starts; the consume result below
        // is only logged.
        listener.onPurchaseSuccess(path, googleOrderId, productId, params, isPending);
        if (!isPending) {
            // Consumed so the same product can be bought again.
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.d(TAG, "onConsumeResponse: " + billingResult.getResponseCode() + " " + purchaseToken);
                }
            });
        }
    }

    /**
     * Sends every order still on file again through the current listener; the listener removes
     * an order from the file once the server confirms it.
     */
    public static void payOnResume() {
        // The SDK activity supplies file access; the method returns quietly when there is no
        // instance, listener or activity yet.
        Activity activity = INDOPlatformService.mActivity;
        if (current == null || current.listener == null || activity == null) {
            return;
        }
        // Each entry read back maps a Google order id to a map whose "tranURL" and "paloadData"
        // values are passed on as the path and the params.
        for (HashMap<String, Object> entry : SdkTools.arrayDataFile(activity)) {
            for (Map.Entry<String, Object> order : entry.entrySet()) {
                HashMap<String, Object> stored = (HashMap<String, Object>) order.getValue();
                // isPending is false and productId null for every resend, whatever status the
                // stored params carry.
                current.listener.onPurchaseSuccess((String) stored.get("tranURL"), order.getKey(), null,
                        (HashMap<String, Object>) stored.get("paloadData"), false);
            }
        }
    }
}
