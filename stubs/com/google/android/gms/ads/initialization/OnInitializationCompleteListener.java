/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It loads and shows no
 * ad: an AdView only keeps the room of its banner.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
