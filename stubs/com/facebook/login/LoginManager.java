// Stand-in for the Facebook Login SDK (com.facebook.login.LoginManager from facebook-login): not
// the real library; only the members this project calls, plus the intent action, extra keys and
// request code of the login exchange (there is no login host here, so a test plays it: it answers
// the ACTION_LOGIN intent, started with LOGIN_REQUEST_CODE, with a result Intent carrying
// EXTRA_USER_ID and EXTRA_ACCESS_TOKEN).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final String TAG = "LoginManager";

    /** Request code the login intent is started with. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Action of the login intent. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    /** Login intent: the requested read permissions (String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "facebook_login.permissions";
    /** Result intent: the user id (String). */
    public static final String EXTRA_USER_ID = "facebook_login.user_id";
    /** Result intent: the access token string (String). */
    public static final String EXTRA_ACCESS_TOKEN = "facebook_login.access_token";

    private static LoginManager instance;

    private AccessToken currentAccessToken;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logIn permissions=" + permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Log.d(TAG, "logOut userId=" + (currentAccessToken == null ? null : currentAccessToken.getUserId()));
        currentAccessToken = null;
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            Log.d(TAG, "login cancelled");
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || userId == null || token == null) {
            Log.d(TAG, "login failed resultCode=" + resultCode);
            callback.onError(new FacebookException("Login failed: no access token in result"));
            return true;
        }
        currentAccessToken = new AccessToken(token, userId);
        Log.d(TAG, "logged in userId=" + userId);
        callback.onSuccess(new LoginResult(currentAccessToken));
        return true;
    }
}
