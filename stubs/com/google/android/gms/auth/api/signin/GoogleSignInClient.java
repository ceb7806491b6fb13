// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient from
// play-services-auth): not the real library; only the members this project calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Builds the sign-in intent from its options; the caller starts it for a result. */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_CLIENT_ID, options.serverClientId);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, options.requestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        Log.d(GoogleSignIn.TAG, "signOut clientId=" + options.serverClientId);
        return Tasks.forResult(null);
    }
}
