// Stand-in for Play In-App Review (com.google.android.play.core.review): not the real library; the
// handle a review request gives back, naming the app it was requested for.
package com.google.android.play.core.review;

public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
