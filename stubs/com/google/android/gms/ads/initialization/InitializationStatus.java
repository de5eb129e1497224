package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Mobile Ads initialization status handed to completion listeners.
 */
public interface InitializationStatus {
}
