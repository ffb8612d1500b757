/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It loads and shows no
 * ad: an AdView only keeps the room of its banner.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The height in dp of a standard banner. */
    private static final int BANNER_HEIGHT = 50;

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp high here; the SDK adapts height.
        return new AdSize(width, BANNER_HEIGHT);
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }
}
