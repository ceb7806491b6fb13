/*
 * Builds a GoogleSignInClient that asks for an ID token for DEFAULT_WEB_CLIENT_ID plus the email,
 * and launches its sign-in intent. GoogleSignInHelper must run before signOut or signInWithGoogle,
 * because both use the client it stores.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in helper: the caller starts the sign-in with request code 9001 and reads the
 * account from the result with GoogleSignIn.getSignedInAccountFromIntent.
 */
public class SdkGoogleLogin {
    public static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    public void GoogleSignInHelper(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(SdkConstants.DEFAULT_WEB_CLIENT_ID)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    public void signOut() {
        mGoogleSignInClient.signOut();
    }

    public void signInWithGoogle(Activity activity) {
        Log.d("googleLogin", "signInWithGoogle");
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }
}
