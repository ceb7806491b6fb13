/*
 * Tests the SDK's login-side screens under Robolectric: account login with its saved-account list,
 * guest, Google and Facebook login, field checks, registration, forgot password, the web page
 * screen and the refund tips list. Most tests start with openLogin, which runs the local server,
 * initialises the SDK and calls Login, then drive the screens by clicking and typing. Results are
 * read from the `calls` callback list, the requests the server recorded, shared preferences and
 * the latest toast. Later screens are built directly with Robolectric.buildActivity, so they see
 * whatever earlier steps stored.
 */
package com.example.indofunsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.R;
import com.example.indofunsdk.SdkTestBase;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.example.indofunsdk.model.SdkLoginResult;
import com.example.indofunsdk.model.SdkRefundBean;
import com.example.indofunsdk.standin.SdkStandInServer;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The login, register, forgot-password, web page and refund tips screens. */
public class LoginScreensTest extends SdkTestBase {
    /**
     * Preference key of the saved account list that the login screen reads and writes.
     */
    private static final String LIST = "INDO_ACCOUNT_INFO_LIST";

    /** Init, then the first Login, which opens the login screen (default_login_playnow 0). */
    private SdkLoginActivity openLogin() throws Exception {
        startServer(SECRET, 0);
        initSdk();
        IndofunManager.getInstance().Login();
        return openScreen(SdkLoginActivity.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * logins is the total number of "login:" callbacks expected so far, e.g. 3 after the Facebook
     * login. The last callback must name this login's user id, and the saved token must equal its
     * access token.
     */
    private void assertLoggedIn(int logins) {
        SdkLoginResult.DataBean data = INDOPlatformService.loginResult.getData();
        assertEquals(logins, calls.stream().filter(c -> c.startsWith("login:")).count());
        assertEquals("login:" + data.getUser_id(), calls.get(calls.size() - 1));
        assertEquals(data.getAccess_token(), SdkPreferencesUtils.getValueWithKey("loginToken", game));
    }

    @Test
    public void accountLoginSavesTheAccountFirstAndReopeningFillsItIn() throws Exception {
        SdkAccountInfo other = new SdkAccountInfo(), old = new SdkAccountInfo();
        other.setAccount("other");
        old.setAccount("mara");
        old.setPassword("old");
        // The list is seeded with "other" first and a "mara" entry holding a stale password, to
        // check how a repeated account is saved.
        SdkPreferencesUtils.saveSelectBean(game, List.of(other, old), LIST);
        SdkLoginActivity login = openLogin();
        server.addAccount("mara", "secret1", "mara@example.com", false);
        // The spaces around the account are trimmed; the username and the saved entry both read
        // "mara".
        type(login, R.id.login_input_account, " mara ");
        type(login, R.id.login_input_password, "secret1");
        click(login, R.id.login_button);
        waitFor(login::isFinishing);

        assertLoggedIn(1);
        assertEquals("mara", INDOPlatformService.loginResult.getData().getUsername());
        List<SdkAccountInfo> saved = SdkPreferencesUtils.getSelectBean(game, LIST);
        // The list still has two entries: the "mara" entry is replaced by the new password and
        // moved to the front, with "other" after it.
        assertEquals(2, saved.size());
        assertEquals("mara/secret1", saved.get(0).getAccount() + "/" + saved.get(0).getPassword());
        assertEquals("other", saved.get(1).getAccount());
        // A new login screen fills its fields from the first saved entry.
        SdkLoginActivity again = Robolectric.buildActivity(SdkLoginActivity.class).setup().get();
        assertEquals("mara", text(again.getWindow().getDecorView(), R.id.login_input_account));
        assertEquals("secret1", text(again.getWindow().getDecorView(), R.id.login_input_password));
    }

    @Test
    public void guestGoogleAndFacebookLogIn() throws Exception {
        SdkLoginActivity login = openLogin();
        // Both third-party buttons must be shown on the login screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebook_login_button).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.google_login_button).getVisibility());
        click(login, R.id.guest_button);
        waitFor(login::isFinishing);
        assertLoggedIn(1);

        // Each provider gets a fresh login screen, because the previous one finished after its
        // login.
        SdkLoginActivity google = Robolectric.buildActivity(SdkLoginActivity.class).setup().get();
        click(google, R.id.google_login_button);
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"));
        waitFor(google::isFinishing);
        assertLoggedIn(2);

        SdkLoginActivity facebook = Robolectric.buildActivity(SdkLoginActivity.class).setup().get();
        click(facebook, R.id.facebook_login_button);
        Intent fbLogin = shadowOf(facebook).getNextStartedActivityForResult().intent;
        shadowOf(facebook).receiveResult(fbLogin, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        waitFor(facebook::isFinishing);
        assertLoggedIn(3);

        // Only the Google and Facebook logins reach auth/login-3rd, in that order; the guest login
        // does not.
        List<SdkStandInServer.Request> third = requests("auth/login-3rd");
        assertEquals(2, third.size());
        Map<String, String> g = third.get(0).params, f = third.get(1).params;
        // The provider's id token travels as the access_token parameter.
        assertEquals("google/g-42/g-token", g.get("provider") + "/" + g.get("open_id") + "/" + g.get("access_token"));
        assertEquals("facebook/fb-7/fb-token", f.get("provider") + "/" + f.get("open_id") + "/" + f.get("access_token"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndStaysOpen() throws Exception {
        SdkLoginActivity login = openLogin();
        server.addAccount("mara", "secret1", "mara@example.com", false);
        // An account of only spaces counts as empty.
        type(login, R.id.login_input_account, "  ");
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.input_username_tip), toast());
        type(login, R.id.login_input_account, "mara");
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.input_password_tip), toast());
        // Nothing is sent until both fields are filled.
        assertEquals(0, requests("auth/login").size());

        type(login, R.id.login_input_password, "wrong");
        click(login, R.id.login_button);
        waitFor(() -> "wrong account or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertTrue(calls.stream().noneMatch(c -> c.startsWith("login:")));
        // A failed login saves no account.
        assertTrue(SdkPreferencesUtils.getSelectBean(game, LIST).isEmpty());
    }

    @Test
    public void registerChecksEachRuleInOrderThenLogsInAndClosesTheLoginScreen() throws Exception {
        SdkLoginActivity login = openLogin();
        click(login, R.id.login_register_text);
        SdkRegisterActivity register = openScreen(SdkRegisterActivity.class);
        int[] fields = {R.id.register_input_account, R.id.register_input_email, R.id.register_input_password,
                R.id.register_input_password2};
        int[] tips = {R.string.input_username_tip, R.string.input_email_tip, R.string.input_password_tip,
                R.string.input_password2_tip};
        String[] values = {"newbie", "newbie@example.com", "pw1234", "pw9999"};
        // Each pass clicks before filling field i, so only that field is missing. For example, at
        // i = 2 account and email are set and the password is empty, giving input_password_tip;
        // afterwards the passwords differ ("pw1234" and "pw9999").
        for (int i = 0; i < fields.length; i++) {
            click(register, R.id.register_button);
            assertEquals(register.getString(tips[i]), toast());
            type(register, fields[i], values[i]);
        }
        click(register, R.id.register_button);
        assertEquals(register.getString(R.string.register_passwordVerify), toast());
        type(register, R.id.register_input_password2, "pw1234");
        click(register, R.id.register_button);
        // The EULA checkbox is checked only after the passwords match, and still no request is
        // sent.
        assertEquals(register.getString(R.string.register_readEULATip), toast());
        assertEquals(0, requests("users").size());

        click(register, R.id.agree_checkbox);
        click(register, R.id.register_button);
        waitFor(register::isFinishing);
        Map<String, String> sent = requests("users").get(0).params;
        assertEquals("newbie newbie@example.com pw1234", sent.get("name") + " " + sent.get("email") + " " + sent.get("password"));
        assertLoggedIn(1);
        // A successful registration also finishes the login screen underneath it.
        assertTrue(login.isFinishing());
        SdkAccountInfo first = SdkPreferencesUtils.getSelectBean(game, LIST).get(0); // the first saved account
        assertEquals("newbie/pw1234", first.getAccount() + "/" + first.getPassword());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        SdkLoginActivity login = openLogin();
        server.addAccount("mara", "secret1", "mara@example.com", false);
        click(login, R.id.login_forget_text);
        SdkForgetActivity forget = openScreen(SdkForgetActivity.class);
        click(forget, R.id.submit_button);
        assertEquals(forget.getString(R.string.input_email_tip), toast());
        assertEquals(0, requests("users/forgot-password").size());

        type(forget, R.id.input_email, "mara@example.com");
        click(forget, R.id.submit_button);
        // The toast shows the server's answer, which includes the email.
        waitFor(() -> "a password reset mail has been sent to mara@example.com".equals(toast()));
        type(forget, R.id.input_email, "nobody@example.com");
        click(forget, R.id.submit_button);
        waitFor(() -> "no account with this email".equals(toast()));
        // The screen stays open after both answers, so more addresses can be tried.
        assertFalse(forget.isFinishing());
    }

    @Test
    public void webPageLoadsTheUrlWithTheLoginTokenAndSendsExternalLinksOut() throws Exception {
        // The URL already has a query, so the token is appended with "&".
        String url = "http://127.0.0.1:" + PORT + "/pages/events?lang=en";
        Intent page = new Intent(game, SdkWebviewActivity.class).putExtra("url", url).putExtra("title", "Events");
        SdkWebviewActivity web = Robolectric.buildActivity(SdkWebviewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.url_webview)).getLastLoadedUrl()); // before login (EULA)
        loginAsGuest();
        web = Robolectric.buildActivity(SdkWebviewActivity.class, page).setup().get();
        // After a login the saved token is appended as access_token, e.g.
        // "...?lang=en&access_token=<token>".
        assertEquals(url + "&access_token=" + SdkPreferencesUtils.getValueWithKey("loginToken", game),
                shadowOf((WebView) web.findViewById(R.id.url_webview)).getLastLoadedUrl());
        assertEquals("Events", text(web.getWindow().getDecorView(), R.id.webview_title));

        // A URL outside the local server is not loaded in the web view: it is handed to an
        // ACTION_VIEW intent and the screen finishes.
        String external = "https://example.com/help?target=external";
        SdkWebviewActivity out = Robolectric.buildActivity(SdkWebviewActivity.class,
                new Intent(game, SdkWebviewActivity.class).putExtra("url", external).putExtra("title", "Help")).setup().get();
        Intent view = shadowOf(out).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(external, view.getDataString());
        assertTrue(out.isFinishing());
    }

    @Test
    public void refundTipsShowTheirItemsOnceEachTimeTheScreenOpens() {
        // The screen is opened twice to check that reopening shows the same 101 items and does not
        // add to the list.
        for (int open = 0; open < 2; open++) {
            SdkRefundTipsActivity tips = Robolectric.buildActivity(SdkRefundTipsActivity.class).setup().get();
            ListView list = tips.findViewById(R.id.refundListView);
            ListAdapter adapter = list.getAdapter();
            assertEquals(101, adapter.getCount());
            // The first and last rows are checked; each row's texts must match its bean.
            for (int i : new int[]{0, 100}) {
                SdkRefundBean bean = (SdkRefundBean) adapter.getItem(i);
                View row = adapter.getView(i, null, list);
                assertEquals(bean.getProduct_name(), text(row, R.id.refund_product_name));
                assertEquals(bean.getItem_name(), text(row, R.id.refund_item_name));
                assertEquals(bean.getButton_name(), text(row, R.id.refund_button_name));
            }
        }
    }
}
