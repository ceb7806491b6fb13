/*
 * Gives each SDK test a fresh session. Before each test it resets INDOPlatformService's listed
 * static fields by reflection, starts SdkStandInServer on a fixed port, marks the network
 * validated, builds MainActivity and installs a listener that records each callback as a string.
 * Subclasses drive the SDK, then wait through waitFor and its helpers for callbacks, recorded
 * requests or started screens. waitFor idles the main looper while server answers arrive on other
 * threads. The server is stopped after each test.
 */
package com.example.indofunsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import com.dordenor.mara.android.MainActivity;
import com.dordenor.mara.indofunsdk.IndofunListener;
import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.standin.SdkStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as its engine would: the server stand-in at the app's base_url, the device online,
 * MainActivity started, and IndofunManager's listener callbacks collected in {@link #calls}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Tests that stop the server bind their own HttpServer to this same port so the app reaches it
     * instead.
     */
    protected static final int PORT = 18473;
    /**
     * The secret the server signs with. PlatformServiceTest's sign rule appends the same value,
     * and a server started with another secret rejects the app's sign.
     */
    protected static final String SECRET = "mara-local-secret";
    /** SDK session state that the app's own start does not set again; reset before each test. */
    private static final String[] SESSION_FIELDS = {"initResult", "loginResult", "orDerData", "pyResult",
            "mActivity", "minitcallBack", "mlogincallBack", "mlogoutcallBack", "mpaycallBack",
            "sdkGooglePlayUtil", "lastMethodCallTime", "initRetryCount", "checkInit", "eventMap"};

    protected SdkStandInServer server;
    protected MainActivity game;
    /**
     * A copy-on-write list lets the test thread stream and search calls while callbacks add to it.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        // The fields are static, so their values carry over between tests in the same run. Each
        // one is reset to its type's default: 0L for long, 0 for int, false for boolean and null
        // otherwise.
        for (String name : SESSION_FIELDS) {
            Field field = INDOPlatformService.class.getDeclaredField(name);
            field.setAccessible(true);
            Class<?> type = field.getType();
            field.set(null, type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null);
        }
        // defaultLoginPlaynow 1 makes a first open log in silently as a guest.
        server = startServer(SECRET, 1);
        setOnline(true);
        // setup runs create, start and resume, so the game activity is resumed when a test starts.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        IndofunManager.getInstance().SetListener(new IndofunListener() {
            public void onInitSuccess(boolean success) { calls.add("initSuccess"); }
            public void onInitFail(boolean fail) { calls.add("initFail"); }
            public void onLoginSuccess(String openId, String token) { calls.add("login:" + openId); }
            public void onLogoutSuccess(boolean success) { calls.add("logout"); }
            public void onPaySuccess(boolean success) { calls.add("pay:" + success); }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stops any running server first so the fixed port can be bound again. Tests call this to
     * restart with another secret or login default.
     */
    protected SdkStandInServer startServer(String secret, int defaultLoginPlaynow) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new SdkStandInServer(PORT, secret, defaultLoginPlaynow);
        server.start();
        return server;
    }

    /**
     * Online means the active network has the VALIDATED capability. Removing it makes InitSDK show
     * the network error toast and send nothing.
     */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, and the wait fails after 10 s. Each round
        // sleeps 5 ms so work on other threads can post to the looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Idles until the server has received count requests to path. */
    protected void waitForRequests(String path, int count) throws InterruptedException {
        waitFor(() -> requests(path).size() >= count);
    }

    /**
     * The path must match exactly, so transactions excludes transactions/b1. The result is a new
     * list that later requests do not change.
     */
    protected List<SdkStandInServer.Request> requests(String path) {
        List<SdkStandInServer.Request> found = new CopyOnWriteArrayList<>();
        for (SdkStandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    protected void initSdk() throws InterruptedException {
        IndofunManager.getInstance().InitSDK(game);
        // Waits for initSuccess only, so an initFail leads to the timeout.
        waitFor(() -> calls.contains("initSuccess"));
    }

    /** Init, then the first Login, which logs in silently as a guest (default_login_playnow 1). */
    protected void loginAsGuest() throws InterruptedException {
        initSdk();
        IndofunManager.getInstance().Login();
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("login:")));
    }

    /** The next screen that the app started, or null. */
    protected static Intent nextScreen() {
        // Idling first records activities started by posted tasks. getNextStartedActivity removes
        // the intent it returns, so each call yields the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the next started screen, which must be of the given class. */
    protected static <T extends Activity> T openScreen(Class<T> screen) {
        Intent intent = nextScreen();
        assertTrue("expected " + screen.getSimpleName() + " but was " + intent,
                intent != null && screen.getName().equals(intent.getComponent().getClassName()));
        // setup runs create, start and resume on the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // performClick runs the view's click listener at once on the calling thread.
        view.performClick();
    }
}
