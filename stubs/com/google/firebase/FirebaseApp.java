// Stand-in for Firebase core (com.google.firebase.FirebaseApp): not the real library; remembers the
// app context that other Firebase stand-ins work with.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != appContext) {
            instance = new FirebaseApp(appContext);
            Log.d("FirebaseApp", "initializeApp: " + appContext.getPackageName());
        }
        return instance;
    }

    // Throws IllegalStateException when initializeApp has not been called.
    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
