/*
 * Covers INDOPlatformService through IndofunManager. It checks device registration at init with
 * its retry limit, the login routes and the old token migration, the signing rule, and role
 * reports. It also checks event forwarding to Adjust, Firebase Analytics and TikTok, in-app
 * review, and the devices request sent again when attribution arrives after init. Expected signs
 * are recomputed from the parameters the server recorded, using sign and md5, which follow the
 * server's rule. Callbacks and requests accumulate within a test, so its steps must run in the
 * order written.
 */
package com.example.indofunsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dordenor.mara.indofunsdk.IndofunListener;
import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.R;
import com.example.indofunsdk.SdkTestBase;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.standin.SdkStandInServer.Request;
import com.example.indofunsdk.ui.SdkLoginActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.tiktok.TikTokBusinessSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** Init, login routes, role reports, events, review and the attribution change. */
public class PlatformServiceTest extends SdkTestBase {
    private final IndofunManager sdk = IndofunManager.getInstance();

    @Test
    public void initReportsTheDeviceOrFailsOnce() throws Exception {
        // Offline, InitSDK shows the network error toast and neither calls back nor sends a
        // devices request.
        setOnline(false);
        sdk.InitSDK(game);
        assertEquals(game.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        setOnline(true);
        // A fixed ANDROID_ID lets the expected device_id be written out.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        initSdk();
        List<Request> inits = inits();
        assertEquals(1, inits.size()); // the offline call sent nothing
        // The sign is recomputed from the params received, so the map check holds only if the app
        // signed them with SECRET and left sign itself out.
        assertEquals(Map.of("app_key", "mara-local-app", "device_id", "dev-7", "mmp_id", Adjust.getAdid(),
                "advertise_id", INDOPlatformService.google_adid, "device_brand", Build.BRAND, "device_model", Build.MODEL,
                "os_version", Build.VERSION.RELEASE, "install_referrer", "", "sign", sign(inits.get(0).params)), inits.get(0).params);

        startServer("another-secret", 1); // answers "invalid sign", status 0: no retry
        sdk.InitSDK(game);
        // The new server starts with an empty record, so a single devices request there shows that
        // no retry followed.
        waitFor(() -> calls.size() == 2);
        assertEquals(1, inits().size());

        server.stop(); // every attempt fails: 10 retries, then one onInitFail, and the count starts again
        AtomicInteger attempts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        failing.createContext("/devices", ex -> {
            attempts.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            for (int i = 1; i <= 2; i++) {
                // Each round is one request plus 10 retries, so the handler counts 11 and then 22
                // attempts while calls grows to 3 and then 4.
                int count = i + 2;
                sdk.InitSDK(game);
                waitFor(() -> calls.size() == count);
                assertEquals(11 * i, attempts.get());
            }
        } finally {
            failing.stop(0);
        }
        assertEquals(List.of("initSuccess", "initFail", "initFail", "initFail"), calls);
    }

    @Test
    public void loginTakesTheOldTokenTheSavedTokenOrTheFirstOpenRoute() throws Exception {
        // The old SDK kept its token under this key in the default shared preferences, encoded as
        // oldSdk does.
        String oldKey = "sdkidfn1122La2423ecurityToken";
        String old = server.addAccount("old", "pw", "old@mara", false);
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(game);
        defaults.edit().putString(oldKey, oldSdk(old)).commit();
        sdk.SetListener(new IndofunListener() {
            // Calling Login inside onInitSuccess shows that Login is accepted as soon as init has
            // succeeded.
            public void onInitSuccess(boolean success) { calls.add("initSuccess"); sdk.Login(); }
            public void onInitFail(boolean fail) { calls.add("initFail"); }
            public void onLoginSuccess(String openId, String token) { calls.add("login:" + openId); }
            public void onLogoutSuccess(boolean success) { }
            public void onPaySuccess(boolean success) { }
        });
        sdk.InitSDK(game); // Login from inside onInitSuccess goes ahead
        waitFor(() -> logins().size() == 1);
        // The first login refreshes the old token and removes the old key, so the migration runs
        // only once.
        assertEquals(old, refreshed(0));
        assertFalse(defaults.contains(oldKey));

        String saved = SdkPreferencesUtils.getValueWithKey("loginToken", game);
        sdk.Login(); // the next launch refreshes the saved token of the same account
        waitFor(() -> logins().size() == 2);
        // The same openId both times shows that the saved token belongs to the migrated account.
        assertEquals(logins().get(0), logins().get(1));
        assertEquals(saved, refreshed(1));

        SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 0, game);
        sdk.Login(); // first open, default_login_playnow 1: silent guest login
        waitFor(() -> logins().size() == 3);
        assertEquals(1, requests("auth/guest-login").size());
        assertNotEquals(logins().get(0), logins().get(2));
        // isFirstOpen is set back to 1 after a first open, so the next Login takes the saved-token
        // route again.
        assertEquals(1, SdkPreferencesUtils.getIntValueWithKey("isFirstOpen", game));

        SdkPreferencesUtils.saveValueWithKey("loginToken", "unknown", game);
        sdk.Login(); // a failed refresh opens the login screen
        loginScreenOpens();

        // With default_login_playnow 0, a first open goes to the login screen without a guest
        // login, so the login count stays at 3.
        startServer(SECRET, 0);
        SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 0, game);
        sdk.InitSDK(game); // first open, default_login_playnow 0: the login screen
        loginScreenOpens();
        assertTrue(requests("auth/guest-login").isEmpty());
        assertEquals(3, logins().size());
    }

    @Test
    public void signingRuleAndOldTokenDecoding() throws Exception {
        // Keys sort by code point, so C comes before a and b. Values are URL-encoded with %20 for
        // spaces, and the pairs are joined with no separator. The salt is added last, then MD5 is
        // taken: C= then a=1%2F%C3%A9 then b=x%20y%2Bz then salt.
        Map<String, Object> params = new HashMap<>(Map.of("b", "x y+z", "a", "1/é", "C", ""));
        assertEquals(md5("C=a=1%2F%C3%A9b=x%20y%2Bzsalt"), SdkTools.generateSign(params, "salt"));
        // A value encoded by oldSdk decodes back. Null, empty and malformed inputs give an empty
        // string rather than an exception.
        assertEquals("tok-42", INDOPlatformService.decodeOldSdkToken(oldSdk("tok-42")));
        for (String bad : new String[]{null, "", "abc", "a=b=c1234567"}) {
            assertEquals("", INDOPlatformService.decodeOldSdkToken(bad));
        }
    }

    @Test
    public void rolesReachTheServerWithTheLogin() throws Exception {
        loginAsGuest();
        String role = "{\"roleId\":\"r7\",\"roleName\":\"Mara Hero\",\"roleLevel\":\"12\"}";
        sdk.SelectServer(role);
        sdk.CreateRole(role);
        // Creation posts to roles and selection to roles/r7. Both carry the same fields, selection
        // adds an empty additional_parameter, and each sign is checked against its own params.
        waitFor(() -> requests("roles/r7").size() == 1 && requests("roles").size() == 1);
        // substring(6) removes the "login:" prefix, leaving the openId, which must equal user_id.
        // device_id is taken from the guest login request.
        Map<String, String> expected = new HashMap<>(Map.of("app_key", "mara-local-app", "role_id", "r7",
                "role_name", "Mara Hero", "level", "12", "server_id", "indofun", "server_name", "indofun",
                "device_id", requests("auth/guest-login").get(0).params.get("device_id"),
                "user_id", logins().get(0).substring(6)));
        Map<String, String> created = requests("roles").get(0).params;
        expected.put("sign", sign(created));
        assertEquals(expected, created);
        Map<String, String> selected = requests("roles/r7").get(0).params;
        expected.put("additional_parameter", "");
        expected.put("sign", sign(selected));
        assertEquals(expected, selected);
    }

    @Test
    public void eventsReachAdjustAnalyticsAndTikTok() throws Exception {
        initSdk();
        // The expected Adjust token is the first 6 hex digits of the MD5 of the event name. JSON
        // values of any type become strings in the callback parameters, so 3 becomes "3" and true
        // becomes "true".
        sdk.SendEvent("tutorial_complete", "{\"level\":3,\"first\":true,\"hero\":\"Mara\"}");
        sdk.SendEvent("AchieveLevel_40", "{}");
        List<AdjustEvent> adjust = Adjust.trackedEvents();
        assertEquals(2, adjust.size());
        assertEquals(md5("tutorial_complete").substring(0, 6), adjust.get(0).getEventToken());
        assertEquals(Map.of("level", "3", "first", "true", "hero", "Mara"), adjust.get(0).getCallbackParameters());
        assertEquals(md5("AchieveLevel_40").substring(0, 6), adjust.get(1).getEventToken());
        assertTrue(adjust.get(1).getCallbackParameters().isEmpty());
        assertEquals(List.of("tutorial_complete", "AchieveLevel_40"), FirebaseAnalytics.getInstance(game).loggedEvents());
        // Only the last two TikTok events are compared, since events may be tracked before; the
        // two names map to COMPLETE_TUTORIAL and ACHIEVE_LEVEL.
        List<String> tiktok = TikTokBusinessSdk.trackedEvents();
        assertEquals(List.of("COMPLETE_TUTORIAL", "ACHIEVE_LEVEL"), tiktok.subList(tiktok.size() - 2, tiktok.size()));
    }

    @Test
    public void reviewLaunchesOnTheGameWithTheStartsReviewInfo() throws Exception {
        // The review request made at the start is captured before init, and Review launches that
        // same one on the game activity.
        ReviewInfo requested = ReviewManagerFactory.lastRequested();
        initSdk();
        sdk.Review();
        assertEquals(List.of(game), requested.launchedOn());

        Field info = INDOPlatformService.class.getDeclaredField("reviewInfo");
        info.setAccessible(true);
        info.set(null, null); // the start's request has not answered, or failed
        sdk.Review();
        // With reviewInfo cleared, Review makes a new request, seen as lastRequested changing, and
        // launches it on the game.
        waitFor(() -> ReviewManagerFactory.lastRequested() != requested);
        assertEquals(List.of(game), ReviewManagerFactory.lastRequested().launchedOn());
    }

    /** A fresh install starts, the game inits before Adjust attributes it, then the listener re-sends devices. */
    @Test
    public void attributionAfterInitResendsTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removing the saved adid and running onCreate again makes the start act as a fresh
        // install, so init sends mmp_id "null" before attribution.
        app.getSharedPreferences("adjust_stand_in", 0).edit().remove("adid").commit();
        app.onCreate();
        initSdk();
        assertEquals("null", inits().get(0).params.get("mmp_id"));
        String adid = Adjust.getAdid();
        // The attribution listener then sends a devices request with the new adid, signed like any
        // other. One device_attribution_complete event follows for each such request.
        waitFor(() -> reInits().stream().anyMatch(r -> adid.equals(r.params.get("mmp_id"))));
        Request resent = reInits().stream().filter(r -> adid.equals(r.params.get("mmp_id"))).findFirst().get();
        assertEquals(sign(resent.params), resent.params.get("sign"));
        waitFor(() -> requests("events").stream().filter(r -> r.params.get("name").equals("device_attribution_complete"))
                .count() == reInits().size());
    }

    private List<Request> inits() {
        // Init's devices requests are the ones that carry install_referrer.
        return requests("devices").stream().filter(r -> r.params.containsKey("install_referrer")).collect(Collectors.toList());
    }

    /** devices requests of the attribution listener: no install_referrer (init) and no fcm_token (push token). */
    private List<Request> reInits() {
        return requests("devices").stream().filter(r -> !r.params.containsKey("install_referrer")
                && !r.params.containsKey("fcm_token")).collect(Collectors.toList());
    }

    private List<String> logins() {
        return calls.stream().filter(c -> c.startsWith("login:")).collect(Collectors.toList());
    }

    private String refreshed(int index) {
        // The access_token sent with the refresh-token request at that index.
        return requests("auth/refresh-token").get(index).params.get("access_token");
    }

    private static void loginScreenOpens() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the intent with nextScreen leaves the queue clear for the next screen check.
        assertEquals(SdkLoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The old SDK's encoding, which decodeOldSdkToken undoes: Base64, reversed, 7 characters appended. */
    private static String oldSdk(String token) {
        return new StringBuilder(Base64.encodeToString(token.getBytes(), Base64.DEFAULT)).reverse() + "1234567";
    }

    /** The server's rule: sorted key=value pairs (URL-encoded, %20 for spaces) without sign, the secret, MD5. */
    private static String sign(Map<String, String> params) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                // URLEncoder writes a space as +, so each + is replaced to meet the %20 rule. A
                // literal + is already encoded as %2B and is left alone.
                s.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8").replace("+", "%20"));
            }
        }
        return md5(s + SECRET);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // Two lowercase hex digits per digest byte give the 32-character MD5 string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
