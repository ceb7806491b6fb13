/*
 * Checks on Robolectric that the app's start registers a low-importance notification channel and
 * reports one Adjust resume and pause per activity pause. It also checks that MainActivity passes
 * each lifecycle step, touch and activity result to the listener set with SetActivityListener,
 * once each and in the order they happen.
 */
package com.dordenor.mara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;

import com.adjust.sdk.Adjust;
import com.pixel.commonlibrary.AndroidActivity2Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The application's start and the game activity. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void appStartCreatesTheChannelAndTracksSessions() {
        // The channel is looked up before any activity is built, so it has to exist from the
        // application's own creation.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NotificationChannel channel = notifications.getNotificationChannel("com.dordenor.mara.android");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        // The counts are compared as differences so that counts left by earlier starts do not
        // matter. setup() runs create, start and resume, so one resume and then one pause are
        // expected.
        int resumes = Adjust.resumeCount();
        int pauses = Adjust.pauseCount();
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertEquals(resumes + 1, Adjust.resumeCount());
        assertEquals(pauses + 1, Adjust.pauseCount());
    }

    @Test
    public void forwardsEachEventToTheGamesListenerOnce() {
        List<String> events = new ArrayList<>();
        AndroidActivity2Unity listener = new AndroidActivity2Unity() {
            public void onDispatchTouchEvent(Activity activity, MotionEvent event) { events.add("touch"); }
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { events.add("result:" + requestCode); }
            public void onDestroy(Activity activity) { events.add("destroy"); }
            public void onPause(Activity activity) { events.add("pause"); }
            public void onRestart(Activity activity) { events.add("restart"); }
            public void onResume(Activity activity) { events.add("resume"); }
            public void onStart(Activity activity) { events.add("start"); }
            public void onStop(Activity activity) { events.add("stop"); }
        };
        // Only create runs before the listener is set, so nothing from create reaches it. The
        // toast that create shows is checked on its own.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertNotNull(ShadowToast.getLatestToast());
        MainActivity game = controller.get();
        game.SetActivityListener(listener);
        controller.start().resume();
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        game.onActivityResult(7, Activity.RESULT_OK, new Intent());
        // Restart passes through start and resume again, which is why start and resume appear
        // twice in the expected list. An exact list also fails if any event is forwarded twice.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        assertEquals(List.of("start", "resume", "touch", "result:7", "pause", "stop", "restart", "start",
                "resume", "pause", "stop", "destroy"), events);
        assertTrue(game.isDestroyed());
    }
}
