/*
 * Drives the SDK's account screens under Robolectric and checks what each one leaves behind. Each
 * test first logs in through base-class helpers, then opens the personal center with center(),
 * which calls Exit. It clicks through the profile, change-password and bind screens and checks the
 * intents started, the toasts, the requests the local server recorded, and the saved login token.
 * The `calls` list holds SDK callbacks such as "logout" and "login:<id>". Server work finishes
 * asynchronously, so results are awaited with waitFor, waitForToast or waitForRequests instead of
 * being read right after a click.
 */
package com.example.indofunsdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dordenor.mara.indofunsdk.IndofunManager;
import com.example.indofunsdk.R;
import com.example.indofunsdk.SdkTestBase;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkGoogleLogin;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.standin.SdkStandInServer;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The personal center, profile, change password, bind account, bind official account. */
public class AccountScreensTest extends SdkTestBase {
    /**
     * The SDK is a singleton, so every test and helper here drives the same instance that the
     * screens call back into.
     */
    private final IndofunManager sdk = IndofunManager.getInstance();

    @Test
    public void centerOpensEachScreenLogsOutAndCloses() throws Exception {
        loginAsGuest();
        // center() calls Exit; the center screen that comes up is the root from which every other
        // account screen in this test is opened.
        SdkCenterActivity center = center();
        click(center, R.id.profile_button);
        next(SdkProfileActivity.class);
        click(center, R.id.change_bind_button);
        Intent bind = next(SdkBindAccActivity.class);
        // Opened from the center, the bind screen is asked to keep its back button and hide its
        // close button; the defaults passed here are the opposite values, so missing extras would
        // fail both checks.
        assertFalse(bind.getBooleanExtra("is_hide_back", true));
        assertTrue(bind.getBooleanExtra("is_hide_close", false));
        // Event and support pages are expected on the same local host and port as the API, under
        // /pages/.
        String pages = "http://127.0.0.1:" + PORT + "/pages/";
        click(center, R.id.activity_button);
        assertPage(next(SdkWebviewActivity.class), pages + "events", R.string.center_activity);
        click(center, R.id.service_button);
        assertPage(next(SdkWebviewActivity.class), pages + "support", R.string.center_service);
        // Closing with the close image only finishes the center; the check that no "logout"
        // arrived separates it from the logout button below.
        click(center, R.id.close_image);
        assertTrue(center.isFinishing());
        assertFalse(calls.contains("logout"));

        // A second center is opened because the first one is already finishing.
        center = center();
        // The token is checked as non-empty first, so that its becoming "" after logout shows that
        // logout actually cleared it.
        assertFalse(token().isEmpty());
        click(center, R.id.logout_button);
        assertEquals("", token());
        assertNull(INDOPlatformService.loginResult);
        assertTrue(calls.contains("logout") && center.isFinishing());
    }

    @Test
    public void profileShowsCopiesUpdatesAndDeletesTheAccount() throws Exception {
        String id = login("mara", "secret1", "mara@example.com");
        SdkCenterActivity center = center();
        SdkProfileActivity profile = profile(center);
        // The account field shows the user id, which login() read from the login callback; name
        // and username both read "mara" because addAccount takes only one name.
        assertEquals(Arrays.asList(id, "mara", "mara", "mara@example.com"), Arrays.asList(text(profile, R.id.profile_input_account),
                text(profile, R.id.profile_input_name), text(profile, R.id.profile_input_username), text(profile, R.id.profile_input_email)));

        click(profile, R.id.profile_copy_image);
        ClipboardManager clipboard = profile.getSystemService(ClipboardManager.class);
        // Copying puts the user id into the first item of the primary clip.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(game.getString(R.string.copy_successful), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.profile_input_name)).setText("Mara Two");
        ((EditText) profile.findViewById(R.id.profile_input_email)).setText("two@example.com");
        click(profile, R.id.profile_update_button);
        // The update runs asynchronously, so the test waits for its toast before reading the
        // recorded request.
        waitForToast("profile updated");
        Map<String, String> update = requests("users/me").get(0).params;
        assertEquals(Arrays.asList("Mara Two", "two@example.com"), Arrays.asList(update.get("name"), update.get("email")));
        // The in-memory login result is updated as well, so later reads see the new name and email
        // without logging in again.
        assertEquals("Mara Two", INDOPlatformService.loginResult.getData().getName());
        assertEquals("two@example.com", INDOPlatformService.loginResult.getData().getEmail());

        click(profile, R.id.delete_image);
        // Cancel must dismiss the dialog without sending anything; that is why exactly two
        // users/me requests are counted below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_account_cancel).performClick();
        assertFalse(dialog.isShowing());
        click(profile, R.id.delete_image);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_account_confirm).performClick();
        waitFor(() -> calls.contains("logout"));
        List<SdkStandInServer.Request> sent = requests("users/me");
        // The two requests are the profile update (index 0) and the deletion (index 1), which is
        // sent with the DELETE method.
        assertEquals(2, sent.size());
        assertEquals("DELETE", sent.get(1).method);
        assertEquals("", token());
        // Deleting the account logs out and also finishes both the profile screen and the center
        // under it.
        assertTrue(profile.isFinishing() && center.isFinishing());
    }

    @Test
    public void changePasswordChecksFieldsThenLogsOut() throws Exception {
        // An empty email is enough here, because only the password fields are exercised.
        login("mara", "secret1", "");
        SdkCenterActivity center = center();
        SdkProfileActivity profile = profile(center);
        click(profile, R.id.profile_changepwd_button);
        SdkChangePwdActivity change = openScreen(SdkChangePwdActivity.class);
        // Each row holds current, new and repeated password and fixes one more field than the row
        // before; row i is paired with tips[i]. For example, {"secret1", "new1", ""} lacks the
        // repeat and gives the newPassword2 tip, and the last row's mismatch of "new1" and "new2"
        // gives register_passwordVerify.
        String[][] refused = {{"", "", ""}, {"secret1", "", ""}, {"secret1", "new1", ""}, {"secret1", "new1", "new2"}};
        int[] tips = {R.string.currentPassword, R.string.newPassword, R.string.newPassword2, R.string.register_passwordVerify};
        for (int i = 0; i < tips.length; i++) {
            changePassword(change, refused[i]);
            assertEquals(game.getString(tips[i]), ShadowToast.getTextOfLatestToast());
        }
        // No refused attempt reaches the server; local checks stop each one.
        assertTrue(requests("users/me").isEmpty());

        // A wrong current password passes the local checks but is refused by the server, so the
        // screen stays open and no logout follows.
        changePassword(change, "wrong", "new1", "new1");
        waitForToast("current password is wrong");
        assertFalse(change.isFinishing() || calls.contains("logout"));

        changePassword(change, "secret1", "new1", "new1");
        waitFor(() -> calls.contains("logout"));
        // Index 1 because the wrong-password attempt was request 0.
        Map<String, String> sent = requests("users/me").get(1).params;
        assertEquals(Arrays.asList("secret1", "new1"), Arrays.asList(sent.get("current_password"), sent.get("password")));
        assertEquals("", token());
        assertTrue(change.isFinishing() && profile.isFinishing() && center.isFinishing());
        // The success toast is checked after every screen has finished, since it outlives the
        // activities.
        waitForToast("password changed");
    }

    @Test
    public void bindAccountLinksGoogleAndFacebook() throws Exception {
        loginAsGuest();
        SdkCenterActivity center = center();
        // Each link call opens a fresh bind screen from the same center, because the previous bind
        // screen finishes after a successful link.
        link(center, R.id.bind_google_btn, SdkGoogleLogin.RC_SIGN_IN, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-42")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token"), "google", "g-42", "g-token");
        link(center, R.id.bind_facebook_btn, LoginManager.LOGIN_REQUEST_CODE, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"),
                "facebook", "fb-7", "fb-token");
    }

    @Test
    public void bindOfficialChecksFieldsAndBindsTheGuest() throws Exception {
        loginAsGuest();
        // The official-account screen is reached through the bind screen, not from the center
        // directly.
        click(bindScreen(center()), R.id.bind_official_btn);
        SdkBindOfficialActivity official = openScreen(SdkBindOfficialActivity.class);
        // With both fields empty the account tip comes first; the password tip only appears once
        // an account is typed.
        click(official, R.id.link_button);
        assertEquals(game.getString(R.string.input_email_or_name_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) official.findViewById(R.id.link_input_email)).setText("mara_player");
        click(official, R.id.link_button);
        assertEquals(game.getString(R.string.input_password_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) official.findViewById(R.id.link_input_password)).setText(" secret1 ");
        click(official, R.id.link_button);
        waitForToast("account bound");
        assertEquals("secret1", requests("users/me/bind-official").get(0).params.get("password"));

        // A role is selected before Pay, the order in which a game calls these.
        sdk.SelectServer("{\"roleId\":\"r1\",\"roleName\":\"Mara\",\"roleLevel\":\"1\"}");
        sdk.Pay("{\"cpOderId\":\"c1\",\"goodsId\":\"gem\",\"pushInfo\":\"\"}");
        waitForRequests("transactions", 1); // a guest would get the bind screen instead of an order
    }

    /** Logs in with a new server account, as a returning player whose token was saved; returns its user id. */
    private String login(String name, String password, String email) throws InterruptedException {
        SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 1, game);
        // Saving a server-issued token, with isFirstOpen already set, makes loginAsGuest log in as
        // that account.
        SdkPreferencesUtils.saveValueWithKey("loginToken", server.addAccount(name, password, email, false), game);
        loginAsGuest();
        // The last callback looks like "login:<id>"; dropping its 6-character prefix leaves the
        // id, e.g. "login:u7" gives "u7".
        return calls.get(calls.size() - 1).substring(6);
    }

    private SdkCenterActivity center() {
        // openScreen then takes the center screen that Exit started.
        sdk.Exit();
        return openScreen(SdkCenterActivity.class);
    }

    private static SdkProfileActivity profile(SdkCenterActivity center) {
        click(center, R.id.profile_button);
        return openScreen(SdkProfileActivity.class);
    }

    private static SdkBindAccActivity bindScreen(SdkCenterActivity center) {
        click(center, R.id.change_bind_button);
        return openScreen(SdkBindAccActivity.class);
    }

    /** Player taps a provider on the bind screen, the provider answers; the link must carry its id and token. */
    private void link(SdkCenterActivity center, int button, int requestCode, Intent result, String type, String openId,
                      String idToken) throws InterruptedException {
        SdkBindAccActivity bind = bindScreen(center);
        click(bind, button);
        // The provider's sign-in is started for result; its request code shows which provider the
        // bind screen chose.
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(requestCode, signIn.requestCode);
        // The fake provider answer is fed back as RESULT_OK with the id and token extras.
        shadowOf(bind).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        // The connect path ends in the provider type, e.g. users/me/connect/google.
        waitForRequests("users/me/connect/" + type, 1);
        Map<String, String> sent = requests("users/me/connect/" + type).get(0).params;
        assertEquals(Arrays.asList(openId, idToken), Arrays.asList(sent.get("open_id"), sent.get("id_token")));
        // A successful link closes the bind screen, which the next link call relies on.
        waitFor(bind::isFinishing);
    }

    private static void changePassword(SdkChangePwdActivity change, String... values) {
        // values must hold at least three entries, in the order current, new, repeated; fewer
        // throws ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.change_input_password, R.id.change_input_password1, R.id.change_input_password2};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) change.findViewById(fields[i])).setText(values[i]);
        }
        click(change, R.id.change_submit_button);
    }

    private static Intent next(Class<? extends Activity> screen) {
        // Takes the next started intent and checks that it targets the expected screen class.
        Intent intent = nextScreen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertPage(Intent page, String url, int title) {
        // URL and title are compared as one list, so a failure shows both values.
        assertEquals(Arrays.asList(url, game.getString(title)), Arrays.asList(page.getStringExtra("url"), page.getStringExtra("title")));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String token() {
        // An empty string here means logged out, as the logout tests expect.
        return SdkPreferencesUtils.getValueWithKey("loginToken", game);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // Toast text is polled because the server's answer arrives asynchronously.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
