// Stand-in for Play In-App Review (com.google.android.play.core.review): not the real library; the
// handle a review request gives back, naming the app it was requested for.
package com.google.android.play.core.review;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewInfo {
    final String packageName;
    final List<Activity> launches = new ArrayList<>();

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }

    // Test-facing: the activities the review flow was launched on with this info, oldest first.
    public List<Activity> launchedOn() {
        return Collections.unmodifiableList(new ArrayList<>(launches));
    }
}
