/*
 * Drives a full game session through IndofunManager as a printed walkthrough rather than with
 * assertions: init, login, role and event reports, a guest payment that leads to account binding,
 * three paid products, and exit with logout. Each step waits on listener callbacks, server
 * requests or the next started screen before it goes on, so a step that stalls fails through
 * waitFor's timeout. Player actions on opened screens are simulated by typing into fields and
 * clicking buttons, and everything seen is written to standard output.
 */
package com.dordenor.mara.android;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dordenor.mara.indofunsdk.IndofunListener;
import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.R;
import com.example.indofunsdk.SdkTestBase;
import com.pixel.commonlibrary.AndroidActivity2Unity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): plays the game's engine. The server stand-in, the online device, the
 * application and MainActivity come from SdkTestBase; this then calls IndofunManager as the game's
 * scripts would and prints every callback and every screen that opens. Where a screen waits for
 * the player, it does what a player would and says so.
 */
public class GameStart extends SdkTestBase {
    private final IndofunManager sdk = IndofunManager.getInstance();

    @Test
    public void start() throws Exception {
        // Registers feedback for two products so the paid loop below meets three pay routes. As
        // PayTest shows, type 1 opens the web page and type 2 the selection screen.
        server.payFeedback("gem_web", 1, "/pages/pay").payFeedback("gem_select", 2, "/pages/pay");
        game.SetActivityListener(new AndroidActivity2Unity() {
            public void onDispatchTouchEvent(Activity activity, MotionEvent event) { print("engine: touch"); }
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { print("engine: activity result " + requestCode); }
            public void onDestroy(Activity activity) { print("engine: destroy"); }
            public void onPause(Activity activity) { print("engine: pause"); }
            public void onRestart(Activity activity) { print("engine: restart"); }
            public void onResume(Activity activity) { print("engine: resume"); }
            public void onStart(Activity activity) { print("engine: start"); }
            public void onStop(Activity activity) { print("engine: stop"); }
        });
        // Replaces the listener that SdkTestBase installed, but callback() still adds to calls,
        // which is what waitForCallbacks counts.
        sdk.SetListener(new IndofunListener() {
            public void onInitSuccess(boolean success) { callback("onInitSuccess(" + success + ")"); }
            public void onInitFail(boolean fail) { callback("onInitFail(" + fail + ")"); }
            public void onLoginSuccess(String openId, String token) { callback("onLoginSuccess(" + openId + ", " + token + ")"); }
            public void onLogoutSuccess(boolean success) { callback("onLogoutSuccess(" + success + ")"); }
            public void onPaySuccess(boolean success) { callback("onPaySuccess(" + success + ")"); }
        });
        // MainActivity shows a toast while SdkTestBase creates it; this only reports whether one
        // was seen.
        print("toast: " + (ShadowToast.getLatestToast() != null ? "shown" : "none"));

        step("InitSDK");
        sdk.InitSDK(game);
        // Counts are cumulative over calls: 1 after init, 2 after login, 3 after the first paid
        // product and 4 after logout.
        waitForCallbacks(1);
        step("Login");
        sdk.Login();
        waitForCallbacks(2);
        step("SelectServer, CreateRole, SendEvent, Review");
        String role = "{\"roleId\":\"r1\",\"roleName\":\"Mara\",\"roleLevel\":\"1\"}";
        sdk.SelectServer(role);
        sdk.CreateRole(role);
        sdk.SendEvent("tutorial_complete", "{\"level\":\"1\"}");
        sdk.Review();
        // Waits only for the role creation request; the printed events count is whatever has
        // arrived by then.
        waitForRequests("roles", 1);
        print("server: roles and events received: " + requests("roles").size() + ", " + requests("events").size());

        step("Pay as a guest");
        sdk.Pay(order("c1", "gem_play"));
        // A guest's Pay opens the account binding screen instead of sending an order.
        Activity bind = openNext();
        print("player: binds an official account");
        click(bind, R.id.bind_official_btn);
        // Clicking the bind button starts the official account screen, which is opened the same
        // way so its credentials can be filled in.
        Activity official = openNext();
        ((EditText) official.findViewById(R.id.link_input_email)).setText("mara_player");
        ((EditText) official.findViewById(R.id.link_input_password)).setText("secret1");
        click(official, R.id.link_button);
        // Binding answers on another thread, so the looper is idled until a toast containing
        // "bound" shows.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("bound"));
        print("toast: " + ShadowToast.getTextOfLatestToast());

        // After binding, the player is no longer a guest, so each product sends an order.
        String[] products = {"gem_play", "gem_web", "gem_select"};
        for (int i = 0; i < products.length; i++) {
            Thread.sleep(4000); // Pay ignores a call within 4 s of the last one
            step("Pay " + products[i]);
            sdk.Pay(order("c" + (i + 2), products[i]));
            if (i == 0) {
                // gem_play ends in the pay callback, the third entry in calls, with no further
                // screen.
                waitForCallbacks(3);
            } else {
                // The count includes earlier orders. gem_play made the first transactions request
                // and the guest attempt made none, so gem_web waits for 2 and gem_select for 3.
                // The screen each one starts is then opened and left.
                waitForRequests("transactions", i + 1);
                openNext();
            }
        }

        step("Exit");
        sdk.Exit();
        // Exit opens a screen whose logout button produces the fourth callback.
        Activity center = openNext();
        print("player: logs out");
        click(center, R.id.logout_button);
        waitForCallbacks(4);
    }

    /**
     * Builds the order JSON passed to Pay, with the game's order id, the product and a fixed
     * pushInfo.
     */
    private static String order(String cpOrderId, String product) {
        return "{\"cpOderId\":\"" + cpOrderId + "\",\"goodsId\":\"" + product + "\",\"pushInfo\":\"start\"}";
    }

    /**
     * Screens are often started only after a server answer on another thread. The method therefore
     * polls up to 200 rounds of idling plus 10 ms, about 2 s, then builds the started activity
     * from its intent so the caller can click on it.
     */
    private Activity openNext() throws InterruptedException {
        // An always-true condition makes waitFor idle the main looper once and return.
        waitFor(() -> true);
        Intent intent = nextScreen();
        for (int tries = 0; intent == null && tries < 200; tries++) {
            waitFor(() -> true);
            Thread.sleep(10);
            intent = nextScreen();
        }
        print("screen: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        try {
            // The class is resolved from the intent's component name so that any screen can be
            // opened; setup runs create, start and resume.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void waitForCallbacks(int count) throws InterruptedException {
        waitFor(() -> calls.size() >= count);
    }

    /**
     * Recording in calls before printing keeps waitForCallbacks in step with the printed log.
     */
    private void callback(String text) {
        calls.add(text);
        print("callback: " + text);
    }

    private static void step(String text) {
        print("");
        print("game: " + text);
    }

    private static void print(String text) {
        System.out.println(text);
    }
}
