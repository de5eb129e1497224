package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads load error; every interstitial load here fails with one.
 */
public class LoadAdError extends AdError {
}
