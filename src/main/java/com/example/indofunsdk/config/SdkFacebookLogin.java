/*
 * Each instance registers one callback with the shared Facebook LoginManager, tied to its own
 * CallbackManager. login starts the read-permission flow, and the callback fires only once the
 * activity forwards its results through onActivityResult. On success the listener receives the
 * token's user id and token string; cancel and error go to the matching listener methods.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login helper: the owning activity hands its activity results to onActivityResult, and
 * the outcome is reported to the listener.
 */
public class SdkFacebookLogin {
    private final Activity activity;
    private final CallbackManager callbackManager;

    public SdkFacebookLogin(Activity activity, final FacebookLoginListener listener) {
        this.activity = activity;
        // LoginManager is shared, but this CallbackManager belongs to this instance;
        // onActivityResult must feed this same one for the registered callback to fire.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // The listener receives the access token string as idToken; SdkLoginActivity sends
                // it to the server as the provider token.
                listener.onFacebookLoginSuccess(accessToken.getUserId(), accessToken.getToken());
            }

            @Override
            public void onCancel() {
                listener.onFacebookLoginCancel();
            }

            @Override
            public void onError(FacebookException error) {
                Log.w("facebookLogin", "onError: " + error.getMessage());
                // Only the error text reaches the listener; the exception itself is kept just for
                // the log.
                listener.onFacebookLoginError(error.getMessage());
            }
        });
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Call this from the owning activity's onActivityResult for every result; the manager acts
        // only on results from Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface FacebookLoginListener {
        void onFacebookLoginSuccess(String userId, String idToken);

        void onFacebookLoginCancel();

        void onFacebookLoginError(String error);
    }
}
