// Stand-in for Play In-App Review (a Play Store service that cannot run here).
package com.google.android.play.core.review;

public class ReviewInfo {
}
