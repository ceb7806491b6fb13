// Stand-in for Google Play Billing: not part of the real library. TEST HOOK ONLY.
// The stand-in has no store and never takes payment on its own; the only way to make a purchase
// go through is a test calling BillingStandIn.armNextPurchase, which affects the NEXT purchase of
// that one product. The order id and purchase token of that purchase are generated here.
package com.android.billingclient.api;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class BillingStandIn {
    public static final int BOUGHT = 1;
    public static final int PENDING = 2;
    public static final int CANCELED = 3;

    static final class Armed {
        final int outcome;
        final long priceMicros;
        final String currency;

        Armed(int outcome, long priceMicros, String currency) {
            this.outcome = outcome;
            this.priceMicros = priceMicros;
            this.currency = currency;
        }
    }

    /** productId -> outcome of its next purchase; removed when that purchase is launched. */
    static final Map<String, Armed> armed = new HashMap<>();
    /** purchaseToken -> productId of bought, not yet consumed purchases. */
    static final Map<String, String> owned = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private BillingStandIn() {
    }

    /**
     * TEST HOOK: the next purchase of productId ends with outcome (BOUGHT, PENDING or CANCELED),
     * and until then a lookup of productId finds it at priceMicros (1/1,000,000 of a unit) in
     * currency.
     */
    public static void armNextPurchase(String productId, int outcome, long priceMicros, String currency) {
        armed.put(productId, new Armed(outcome, priceMicros, currency));
    }

    static String newOrderId() {
        return String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
    }

    static String newToken(String productId) {
        return productId + "." + UUID.randomUUID();
    }
}
