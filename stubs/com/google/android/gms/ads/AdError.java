package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads error type passed to ad callbacks.
 */
public class AdError {
}
