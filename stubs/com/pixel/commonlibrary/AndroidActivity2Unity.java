// Stand-in for the game's activity listener interface (com.pixel.commonlibrary): not the real
// library; only the callbacks MainActivity forwards to the listener the game hands in.
package com.pixel.commonlibrary;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

public interface AndroidActivity2Unity {
    void onDispatchTouchEvent(Activity activity, MotionEvent motionEvent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);
}
