// Stand-in for Play In-App Review (com.google.android.play.core.review): not the real library; the
// manager it creates grants every review request and completes the flow without showing a screen.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {
    private static ReviewInfo lastRequested;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        final String packageName = context.getPackageName();
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.d("ReviewManager", "requestReviewFlow: " + packageName);
                lastRequested = new ReviewInfo(packageName);
                return Tasks.forResult(lastRequested);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) {
                    return Tasks.forException(new IllegalArgumentException("reviewInfo must not be null"));
                }
                Log.d("ReviewManager", "launchReviewFlow: " + reviewInfo.packageName + " on " + activity.getClass().getName());
                reviewInfo.launches.add(activity);
                return Tasks.forResult(null);
            }
        };
    }

    // Test-facing: the info that the latest review request gave back.
    public static ReviewInfo lastRequested() {
        return lastRequested;
    }
}
