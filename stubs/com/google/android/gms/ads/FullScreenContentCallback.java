package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads full-screen callback; never called, as no ad is ever shown.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
