/*
 * Stand-in for the ads SDK's AdListener (com.google.android.gms.ads): the callbacks the app
 * overrides, empty as in the real class.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
