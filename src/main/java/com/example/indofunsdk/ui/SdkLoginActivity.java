/*
 * Runs the login screen on top of SdkBaseActivity. initViews fills in the most recent saved
 * account and shows the Facebook and Google buttons when init's oauth_providers names them, and
 * processClick routes each button. Every login path shows the loading dialog and sends a request
 * whose answer goes to a LoginResultCallBack. Google answers come through onActivityResult and
 * Facebook answers through the SdkFacebookLogin listener, and both end in login3rd. On status 1
 * the callback stores the result and token, moves the account to the front of the saved list,
 * tells the game's login callback, sends tracking events and closes the screen.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkFacebookLogin;
import com.example.indofunsdk.config.SdkGoogleLogin;
import com.example.indofunsdk.config.SdkLoadingDialog;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.example.indofunsdk.model.SdkLoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

/**
 * Login screen: account and password, guest, and the third-party providers that init lists.
 */
public class SdkLoginActivity extends SdkBaseActivity implements SdkFacebookLogin.FacebookLoginListener {
    /**
     * The open login screen, which SdkRegisterActivity closes after a registration.
     */
    public static SdkLoginActivity loginActivity;

    private EditText login_input_account;
    private EditText login_input_password;
    private TextView login_button;
    private TextView guest_button;
    private TextView facebook_login_button;
    private TextView google_login_button;
    private TextView login_register_text;
    private TextView login_forget_text;
    private SdkGoogleLogin googleLogin;
    private SdkFacebookLogin facebookLogin;
    private SdkLoadingDialog mmLoading;

    @Override
    public int getLayoutId() {
        return R.layout.login;
    }

    @Override
    public void initViews() {
        loginActivity = this;
        login_input_account = findViewById(R.id.login_input_account);
        login_input_password = findViewById(R.id.login_input_password);
        login_button = findViewById(R.id.login_button);
        guest_button = findViewById(R.id.guest_button);
        facebook_login_button = findViewById(R.id.facebook_login_button);
        google_login_button = findViewById(R.id.google_login_button);
        login_register_text = findViewById(R.id.login_register_text);
        login_forget_text = findViewById(R.id.login_forget_text);

        // Same key that LoginResultCallBack writes; its first entry is the account that most
        // recently logged in with a password.
        List<SdkAccountInfo> accounts = SdkPreferencesUtils.getSelectBean(getApplicationContext(), "INDO_ACCOUNT_INFO_LIST");
        if (!accounts.isEmpty()) {
            login_input_account.setText(accounts.get(0).getAccount());
            login_input_password.setText(accounts.get(0).getPassword());
        }
        // initResult and its data must be set by a completed init before this screen opens; a null
        // provider list leaves both third-party buttons untouched.
        List<String> providers = INDOPlatformService.initResult.getData().getOauth_providers();
        if (providers != null && providers.contains("facebook")) {
            facebook_login_button.setVisibility(View.VISIBLE);
            // Created only when Facebook is listed, so facebookLogin stays null otherwise;
            // onActivityResult checks for that.
            facebookLogin = new SdkFacebookLogin(this, this);
        }
        if (providers != null && providers.contains("google")) {
            google_login_button.setVisibility(View.VISIBLE);
            googleLogin = new SdkGoogleLogin();
            googleLogin.GoogleSignInHelper(this);
        }
    }

    @Override
    public void initListener() {
        // Registers all six views, whether or not initViews made the third-party buttons visible.
        setOnClick(login_button);
        setOnClick(guest_button);
        setOnClick(facebook_login_button);
        setOnClick(google_login_button);
        setOnClick(login_register_text);
        setOnClick(login_forget_text);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.login_button) {
            accountLoginAction();
        } else if (v.getId() == R.id.guest_button) {
            showLoading();
            // Guest login sends no credentials, so the callback receives a null account and
            // password and saves nothing to the list.
            INDORequest.guestLoginWithURL("auth/guest-login", new LoginResultCallBack(null, null));
        } else if (v.getId() == R.id.facebook_login_button) {
            // Ends any earlier Facebook session before starting a new login with the helper that
            // initViews created.
            facebookLogin.logout();
            facebookLogin.login();
        } else if (v.getId() == R.id.google_login_button) {
            // Clears the last signed-in Google account before launching the sign-in intent.
            googleLogin.signOut();
            googleLogin.signInWithGoogle(this);
        } else if (v.getId() == R.id.login_register_text) {
            startActivity(new Intent(this, SdkRegisterActivity.class));
        } else if (v.getId() == R.id.login_forget_text) {
            startActivity(new Intent(this, SdkForgetActivity.class));
        }
    }

    private void accountLoginAction() {
        // Both fields are trimmed, so spaces around a password are dropped before it is sent and
        // saved.
        String account = login_input_account.getText().toString().trim();
        String password = login_input_password.getText().toString().trim();
        // The account is checked first: when both fields are empty, only the username tip appears.
        if (TextUtils.isEmpty(account)) {
            SdkToastUtil.showToast(getString(R.string.input_username_tip));
        } else if (TextUtils.isEmpty(password)) {
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
        } else {
            showLoading();
            // The typed credentials travel in the callback so that they are saved only if the
            // server accepts them.
            INDORequest.accountLoginWithURL("auth/login", account, password, new LoginResultCallBack(account, password));
        }
    }

    private void login3rd(String provider, String accessToken, String openId) {
        showLoading();
        // provider is "google" or "facebook"; accessToken is the Google ID token or the Facebook
        // access token, and openId is that provider's user id.
        INDORequest.login3rdWithURL("auth/login-3rd", provider, accessToken, openId, new LoginResultCallBack(null, null));
    }

    private void showLoading() {
        // Builds a new dialog on each call; mmLoading keeps only the latest one, and that is the
        // one the callback dismisses.
        mmLoading = new SdkLoadingDialog.Builder(this)
                .setMessage(getString(R.string.logging_in_title))
                .create();
        mmLoading.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are matched by request code 9001; getResult throws ApiException on
        // failure, including a cancelled sign-in, and that is only logged.
        if (requestCode == SdkGoogleLogin.RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                login3rd("google", account.getIdToken(), account.getId());
            } catch (ApiException e) {
                Log.w("googleLogin", "signInResult:failed code=" + e.getStatusCode());
            }
        }
        // Every result is forwarded, Google's included, and the Facebook manager picks out its
        // own; the helper is null when Facebook is not offered.
        if (facebookLogin != null) {
            facebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFacebookLoginSuccess(String userId, String idToken) {
        login3rd("facebook", idToken, userId);
    }

    @Override
    public void onFacebookLoginCancel() {
        // Shows fixed text rather than a string resource, and no request is sent.
        SdkToastUtil.showToast("onLoginCancel");
    }

    @Override
    public void onFacebookLoginError(String error) {
        SdkToastUtil.showToast("onLoginError");
    }

    /**
     * Handles a login answer; with an account and password it also saves them at the front of
     * the saved list.
     */
    private class LoginResultCallBack implements INDORequest.ResultCallBack {
        /**
         * Null for guest and third-party logins, which means nothing is saved to the account list.
         */
        private final String account;
        private final String password;

        LoginResultCallBack(String account, String password) {
            this.account = account;
            this.password = password;
        }

        @Override
        public void onSuccess(String result) {
            // Dismissed first on every answer, whether or not the login succeeded.
            mmLoading.dismiss();
            SdkLoginResult loginResult = new Gson().fromJson(result, SdkLoginResult.class);
            // Any status other than 1 shows the server's message and leaves the screen open for
            // another try.
            if (loginResult.getStatus() != 1) {
                SdkToastUtil.showToast(loginResult.getMessage());
                return;
            }
            INDOPlatformService.loginResult = loginResult;
            if (account != null) {
                List<SdkAccountInfo> accounts = SdkPreferencesUtils.getSelectBean(getApplicationContext(), "INDO_ACCOUNT_INFO_LIST");
                // Removes any entry for the same account so it is not listed twice: [b, a, c]
                // becomes [a, b, c] after logging in as a.
                for (int i = 0; i < accounts.size(); i++) {
                    if (Objects.equals(account, accounts.get(i).getAccount())) {
                        accounts.remove(i);
                        break;
                    }
                }
                SdkAccountInfo accountInfo = new SdkAccountInfo();
                accountInfo.setAccount(account);
                accountInfo.setPassword(password);
                accounts.add(0, accountInfo);
                SdkPreferencesUtils.saveSelectBean(getApplicationContext(), accounts, "INDO_ACCOUNT_INFO_LIST");
            }
            // Stored under "loginToken", the key that logoutClearData removes; the SDK activity
            // serves as the context here.
            SdkPreferencesUtils.saveValueWithKey("loginToken", loginResult.getData().getAccess_token(), INDOPlatformService.mActivity);
            SdkToastUtil.showToast(getString(R.string.login_success));
            // mlogincallBack must be set by the game before login; it receives the user id as
            // openId, together with the access token.
            INDOPlatformService.mlogincallBack.onLoginSuccess(loginResult.getData().getUser_id(), loginResult.getData().getAccess_token());
            SdkEventsUtil.eventLoginComplete();
            SdkTiktokEventUtil.ttLogin();
            // The screen closes only here, after a successful login.
            finish();
        }

        @Override
        public void onFailure(Exception e) {
            // Network and HTTP errors only close the loading dialog, and no message is shown.
            mmLoading.dismiss();
        }
    }
}
