// Stand-in for the Facebook SDK (com.facebook.internal.CallbackManagerImpl from facebook-core):
// not the real library; the registry behind CallbackManager that LoginManager registers with.
package com.facebook.internal;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // The Facebook SDK then tries statically registered callbacks for this request code; this
        // stub just returns false.
        if (callback == null) {
            return false;
        }
        Log.d("CallbackManager", "result requestCode=" + requestCode + " resultCode=" + resultCode);
        return callback.onActivityResult(resultCode, data);
    }
}
