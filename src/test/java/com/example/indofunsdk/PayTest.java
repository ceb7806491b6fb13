/*
 * Exercises IndofunManager.Pay against SdkStandInServer and BillingStandIn. A guest is sent to
 * account binding, and server feedback sends an order to a web page or a selection screen. Google
 * Play purchases are reported with their status, amount and currency. A notification that fails
 * while the server is down is sent again when the game activity pauses and resumes, and an order
 * answer that is not JSON ends in a failed payment. Each case logs in through SdkTestBase and
 * resets Pay's 4 s throttle by reflection before paying. It then waits on callbacks, server
 * requests and started screens.
 */
package com.example.indofunsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;
import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.standin.SdkStandInServer;
import com.example.indofunsdk.ui.SdkBindAccActivity;
import com.example.indofunsdk.ui.SdkSelectPaay;
import com.example.indofunsdk.ui.SdkWebviewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** IndofunManager.Pay (and the payments resumed with the game activity), the pay selection screen and the web page. */
public class PayTest extends SdkTestBase {
    /**
     * Its roleId r1 comes back as customer_id in the order request.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Mara\",\"roleLevel\":\"3\"}";
    private final IndofunManager sdk = IndofunManager.getInstance();

    @Test
    public void guestPayOpensBindingInsteadOfAnOrder() throws Exception {
        loginAsGuest();
        sdk.SelectServer(ROLE);
        pay("g1", "gem_guest");
        Intent bind = awaitScreen(SdkBindAccActivity.class);
        // The binding screen hides its back button but keeps its close button, and no order
        // reaches the server.
        assertTrue(bind.getBooleanExtra("is_hide_back", false));
        assertFalse(bind.getBooleanExtra("is_hide_close", true));
        assertTrue(requests("transactions").isEmpty());
    }

    @Test
    public void feedbackOpensWebPageOrSelectionScreen() throws Exception {
        // gem_web gets feedback type 1, the web page, and gem_sel type 2, the selection screen.
        // Each registered path comes back with the game order id as its order query parameter.
        server.payFeedback("gem_web", 1, "/pages/web").payFeedback("gem_sel", 2, "/pages/sel");
        loginAccount();
        String title = game.getString(R.string.pybinment);
        String base = "http://127.0.0.1:" + PORT + "/pages/";

        pay("w1", "gem_web");
        Intent web = awaitScreen(SdkWebviewActivity.class);
        assertEquals(base + "web?order=w1", web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
        // Only one order exists so far, so index 0 is w1. Its customer_id comes from ROLE's
        // roleId.
        Map<String, String> order = requests("transactions").get(0).params;
        assertEquals("w1", order.get("game_order_id"));
        assertEquals("r1", order.get("customer_id"));

        pay("s1", "gem_sel");
        Intent sel = awaitScreen(SdkSelectPaay.class);
        assertEquals("gem_sel", sel.getStringExtra("product_id"));
        assertEquals(base + "sel?order=s1", sel.getStringExtra("feedback_url"));
        SdkSelectPaay select = openSelect(sel);
        // The office button opens the same feedback URL in the web page and finishes the selection
        // screen.
        click(select, R.id.paay_office_btn);
        web = awaitScreen(SdkWebviewActivity.class);
        assertEquals(base + "sel?order=s1", web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
        assertTrue(select.isFinishing());

        pay("s2", "gem_sel");
        select = openSelect(awaitScreen(SdkSelectPaay.class));
        // The purchase is armed before the click so that the billing flow the click starts finds
        // it. The price is in micros: 4990000 / 1000000 gives the amount 4.99.
        BillingStandIn.armNextPurchase("gem_sel", BillingStandIn.BOUGHT, 4990000, "EUR");
        click(select, R.id.paay_google_btn);
        assertTrue(select.isFinishing());
        waitFor(() -> calls.contains("pay:true"));
        Map<String, String> note = notification("s2");
        assertEquals("1", note.get("status"));
        assertEquals("4.99", note.get("amount"));
        assertEquals("EUR", note.get("currency"));
        // An empty arrayDataFile shows that no notification was left saved for a resend, and no
        // further screen follows.
        assertTrue(SdkTools.arrayDataFile(game).isEmpty());
        assertNull(nextScreen());
    }

    @Test
    public void googlePlayPurchaseIsNotifiedAndReported() throws Exception {
        loginAccount();
        pay("u1", "gem_play");
        // With nothing armed, the purchase reports pay:false and sends no notification for u1.
        waitFor(() -> calls.contains("pay:false"));
        assertTrue(requests("transactions/u1").isEmpty());

        BillingStandIn.armNextPurchase("gem_play", BillingStandIn.BOUGHT, 990000, "USD");
        pay("b1", "gem_play");
        waitFor(() -> calls.contains("pay:true"));
        Map<String, String> note = notification("b1");
        assertEquals("1", note.get("status"));
        assertTrue(note.get("order_id").startsWith("GPA."));
        assertEquals("0.99", note.get("amount"));
        assertEquals("USD", note.get("currency"));
        assertTrue(note.get("purchase_token").startsWith("gem_play."));
        assertTrue(SdkTools.arrayDataFile(game).isEmpty());
        assertNull(nextScreen());

        // Pay is called here without resetting the throttle, so within 4 s of b1 it is refused
        // with the pybinmenting toast.
        sdk.Pay(order("b2", "gem_play"));
        waitFor(() -> game.getString(R.string.pybinmenting).equals(ShadowToast.getTextOfLatestToast()));
        // The sleep and the extra idle give a late order request time to arrive, so a count of 2
        // (u1 and b1) shows that b2 sent none.
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(2, requests("transactions").size());

        // A canceled purchase still notifies the server, with status 4 and an empty order_id, and
        // calls back pay:false. The three pay callbacks must appear in this order.
        BillingStandIn.armNextPurchase("gem_play", BillingStandIn.CANCELED, 990000, "USD");
        pay("c1", "gem_play");
        note = notification("c1");
        assertEquals("4", note.get("status"));
        assertEquals("", note.get("order_id"));
        assertEquals(List.of("pay:false", "pay:true", "pay:false"),
                calls.stream().filter(c -> c.startsWith("pay:")).collect(Collectors.toList()));
    }

    @Test
    public void failedNotificationIsResentOnResume() throws Exception {
        loginAccount();
        BillingStandIn.armNextPurchase("gem_late", BillingStandIn.BOUGHT, 1500000, "USD");
        pay("f1", "gem_late");
        Looper main = Looper.getMainLooper();
        long end = System.currentTimeMillis() + 10000;
        // Steps the main looper one task at a time instead of idling it, and stops as soon as
        // orDerData is set. This lets the server go down before the later tasks send the
        // notification.
        while (INDOPlatformService.orDerData == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(main).isIdle()) {
                shadowOf(main).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
        server.stop(); // the purchase completes while the server is down
        waitFor(() -> calls.contains("pay:false"));
        // The failed notification is kept as one saved entry, keyed by an order id starting with
        // GPA.
        assertEquals(1, SdkTools.arrayDataFile(game).size());
        assertTrue(SdkTools.getDataToFile(game).keySet().iterator().next().startsWith("GPA."));

        server.start();
        // The pause and resume of the game resend the saved notification. On success the saved
        // entry is removed, and 1500000 micros is reported as 1.5.
        new Instrumentation().callActivityOnPause(game);
        new Instrumentation().callActivityOnResume(game);
        waitFor(() -> calls.contains("pay:true"));
        Map<String, String> note = notification("f1");
        assertEquals("1", note.get("status"));
        assertEquals("1.5", note.get("amount"));
        assertTrue(SdkTools.arrayDataFile(game).isEmpty());
        // Clearing an already empty store leaves both arrayDataFile and getDataToFile empty.
        SdkTools.clearOrderDataToFile(game);
        assertTrue(SdkTools.arrayDataFile(game).isEmpty());
        assertTrue(SdkTools.getDataToFile(game).isEmpty());
    }

    @Test
    public void anOrderAnswerThatIsNotJsonReportsAFailedPayment() throws Exception {
        loginAccount();
        // The proxy answers /users/me with valid JSON, and every other path, the order included,
        // with an HTML body under status 200. Only the order answer then fails to parse.
        server.stop(); // a proxy answers the order with an error page
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        proxy.createContext("/", ex -> {
            byte[] body = (ex.getRequestURI().getPath().equals("/users/me")
                    ? "{\"status\":1,\"data\":{\"user\":{\"is_playnow\":0}}}" : "<html>502 Bad Gateway</html>").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        try {
            pay("x1", "gem_play");
            waitFor(() -> calls.contains("pay:false"));
        } finally {
            // Stopping the proxy in finally frees the fixed port even when the wait times out.
            proxy.stop(0);
        }
    }

    /** Logs in with a non-guest account: its token saved as an earlier launch would have left it. */
    private void loginAccount() throws Exception {
        // addAccount returns the account's token. With isFirstOpen 1, Login takes the saved-token
        // route instead of the first-open route.
        SdkPreferencesUtils.saveValueWithKey("loginToken", server.addAccount("mara", "secret1", "m@x.io", false), game);
        SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 1, game);
        initSdk();
        sdk.Login();
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("login:")));
        sdk.SelectServer(ROLE);
    }

    /** Pays as the game does, past the 4 s throttle of the previous accepted call. */
    private void pay(String cpOrderId, String product) throws Exception {
        // Setting lastMethodCallTime to 0 makes the next Pay look more than 4 s after the previous
        // accepted call.
        Field last = INDOPlatformService.class.getDeclaredField("lastMethodCallTime");
        last.setAccessible(true);
        last.set(null, 0L);
        sdk.Pay(order(cpOrderId, product));
    }

    private static String order(String cpOrderId, String product) {
        return "{\"cpOderId\":\"" + cpOrderId + "\",\"goodsId\":\"" + product + "\",\"pushInfo\":\"p\"}";
    }

    /** The one payment notification that the server received for order. */
    private Map<String, String> notification(String order) throws Exception {
        waitForRequests("transactions/" + order, 1);
        List<SdkStandInServer.Request> found = requests("transactions/" + order);
        // Exactly one request per order is required, so a duplicated notification fails here.
        assertEquals(1, found.size());
        return found.get(0).params;
    }

    private static Intent awaitScreen(Class<?> screen) throws Exception {
        // Peeking leaves the intent queued for nextScreen to take. The class check fails if
        // another screen was started first.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static SdkSelectPaay openSelect(Intent intent) {
        // setup runs create, start and resume so the screen's buttons can be clicked.
        return Robolectric.buildActivity(SdkSelectPaay.class, intent).setup().get();
    }
}
