// Stand-in for Google Play Billing (com.android.billingclient.api): not the real library.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    /**
     * The real PurchaseState also has UNSPECIFIED_STATE (0), which is absent here.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    private final List<String> products;

    Purchase(String orderId, String purchaseToken, int purchaseState, List<String> products) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.products = products;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }
}
