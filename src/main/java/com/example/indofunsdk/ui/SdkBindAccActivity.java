/*
 * Screen that links the signed-in user to a Facebook or Google identity, or opens a separate
 * screen for an official email account. Clicks start a provider sign-in through SdkGoogleLogin or
 * SdkFacebookLogin; Google's result returns through onActivityResult and handleSignInResult,
 * Facebook's through the listener methods. Both paths end in linkAccountWithType, which posts the
 * provider token and user id to users/me/connect/ plus the provider name. initViews creates the
 * login helpers the click handlers use, and initListener routes the buttons to processClick. The
 * screen closes on its own only when the server answers with status 1.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkFacebookLogin;
import com.example.indofunsdk.config.SdkGoogleLogin;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkLinkAccount;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

public class SdkBindAccActivity extends SdkBaseActivity implements SdkFacebookLogin.FacebookLoginListener {
    private CardView bind_facebook_btn;
    private CardView bind_google_btn;
    private CardView bind_official_btn;
    private ImageView back_image;
    private ImageView close_image;
    private SdkFacebookLogin facebookLogin;
    private SdkGoogleLogin libGoogleLogin;

    private SdkLinkAccount linkAccount;

    @Override
    public int getLayoutId() {
        return R.layout.bind;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.back_image);
        close_image = findViewById(R.id.close_image);
        //页面控制
        Intent intent = getIntent();
        // Defaults differ: back stays visible unless the caller passes true, while close is hidden
        // unless the caller explicitly passes false for is_hide_close.
        boolean is_hide_back = intent.getBooleanExtra("is_hide_back", false);
        boolean is_hide_close = intent.getBooleanExtra("is_hide_close", true);

        if (is_hide_close) {
            close_image.setVisibility(View.GONE);
        }

        if (is_hide_back) {
            back_image.setVisibility(View.GONE);
        }

        bind_facebook_btn = findViewById(R.id.bind_facebook_btn);
        bind_google_btn = findViewById(R.id.bind_google_btn);
        libGoogleLogin = new SdkGoogleLogin();
        // Prepares the Google helper with this activity before any click can call signInWithGoogle
        // or signOut on it.
        libGoogleLogin.GoogleSignInHelper(this);


        // This activity is passed for both constructor arguments; it implements
        // FacebookLoginListener, whose three callbacks at the end of the class handle the login
        // outcome.
        facebookLogin = new SdkFacebookLogin(this, this);
        bind_official_btn = findViewById(R.id.bind_official_btn);
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(close_image);
        setOnClick(bind_facebook_btn);
        setOnClick(bind_google_btn);
        setOnClick(bind_official_btn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RC_SIGN_IN is handled as a Google sign-in result. Every result also falls
        // through to facebookLogin, whatever its request code.
        if (requestCode == SdkGoogleLogin.RC_SIGN_IN) {
            //得到返回值，发送给handleSignInResult
            //处理数据
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (facebookLogin != null) {

            facebookLogin.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * getResult throws ApiException when the Google sign-in did not succeed; then only the status
     * code is logged and no link request is sent. On success the account's id token, not its user
     * id, is what linkAccountWithType receives as its id argument.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String userId = account.getId();
            String idToken = account.getIdToken();


            linkAccountWithType("google", idToken, userId);
            Log.d("googleLogin", "handleSignInResult: token received");
        } catch (ApiException e) {
            Log.w("登录失败", "signInResult:failed code=" + e.getStatusCode());

        }
    }


    private void bind_official() {

        // Started from the shared INDOPlatformService.mActivity rather than from this screen, and
        // this screen is not finished here.
        Intent intent = new Intent(INDOPlatformService.mActivity, SdkBindOfficialActivity.class);
        INDOPlatformService.mActivity.startActivity(intent);

    }


    private void googleLogin() {
        // Signing out first clears any earlier Google session before the new sign-in starts.
        libGoogleLogin.signOut();
        libGoogleLogin.signInWithGoogle(this);
    }

    private void facebookLogin() {
        // As with Google, the previous Facebook session is logged out before a new login begins.
        facebookLogin.logout();
        this.facebookLogin.login();
    }

    /**
     * type selects the path, e.g. google gives users/me/connect/google. The token (id) and userId
     * go to the request in the order userId, id, followed by an empty string. On a parsed status
     * of 1 the server message is shown and the screen finishes; any other status shows the message
     * and leaves the screen open for another try; a transport failure shows the generic network
     * error text.
     */
    private void linkAccountWithType(String type, String id, String userId) {
        try {
            INDORequest.linkAccountWithURL("users/me/connect/" + type, userId, id, "", new INDORequest.ResultCallBack() {
                @Override
                public void onSuccess(String data) {
                    Gson gson = new Gson();
                    linkAccount = gson.fromJson(data, SdkLinkAccount.class);
                    if (linkAccount.getStatus() == 1) {
                        SdkToastUtil.showToastSync(linkAccount.getMessage());
                        finish();
                    } else {
                        SdkToastUtil.showToastSync(linkAccount.getMessage());
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    SdkToastUtil.showToastSync(getString(R.string.network_error));
                }
            });
        } catch (SecurityException e) {
            Log.d("SecurityException", "linkAccountWithType: ==" + e.getMessage());
        }
    }

    @Override
    public void processClick(View v) {
        // Back and close behave the same: both only finish this screen.
        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.close_image) {
            finish();
        } else if (v.getId() == R.id.bind_facebook_btn) {
            facebookLogin();
        } else if (v.getId() == R.id.bind_google_btn) {
            googleLogin();
        } else if (v.getId() == R.id.bind_official_btn) {
            bind_official();
        }
    }

    @Override
    public void onFacebookLoginCancel() {
        // Cancel and error each show a fixed toast text; the error string passed to
        // onFacebookLoginError is not displayed.
        SdkToastUtil.showToast("onLoginCancel");
    }

    @Override
    public void onFacebookLoginError(String error) {
        SdkToastUtil.showToast("onLoginError");
    }

    @Override
    public void onFacebookLoginSuccess(String userId, String idToken) {
        // Same argument order as the Google path: the token goes into the id parameter and the
        // user id into userId.
        linkAccountWithType("facebook", idToken, userId);
    }
}
