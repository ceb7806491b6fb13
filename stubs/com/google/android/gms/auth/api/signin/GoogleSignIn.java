// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn from
// play-services-auth): not the real library; only the members this project calls, plus the
// intent action and extra keys of the sign-in exchange (there is no sign-in host here, so a test
// plays it: it answers the ACTION_SIGN_IN intent with a result Intent carrying the EXTRA_* keys).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";

    /** Action of the intent returned by GoogleSignInClient.getSignInIntent(). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Sign-in intent: the web client id the ID token is requested for (String). */
    public static final String EXTRA_CLIENT_ID = "google_sign_in.client_id";
    /** Sign-in intent: whether the e-mail address is requested (boolean). */
    public static final String EXTRA_REQUEST_EMAIL = "google_sign_in.request_email";
    /** Result intent: the account id (String); without it the sign-in counts as cancelled. */
    public static final String EXTRA_ID = "google_sign_in.id";
    /** Result intent: the ID token (String). */
    public static final String EXTRA_ID_TOKEN = "google_sign_in.id_token";
    /** Result intent: the e-mail address (String). */
    public static final String EXTRA_EMAIL = "google_sign_in.email";

    /** Status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.d(TAG, "getClient " + activity.getClass().getSimpleName() + " clientId=" + options.serverClientId);
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            Log.d(TAG, "no account in sign-in result");
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        Log.d(TAG, "signed in id=" + id);
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL)));
    }
}
