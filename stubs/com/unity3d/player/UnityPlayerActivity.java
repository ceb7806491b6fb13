// Stand-in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity): not the
// real engine; a plain Activity so the game's MainActivity can extend it and call its super methods.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Unity", "UnityPlayerActivity created: " + getClass().getName());
    }
}
