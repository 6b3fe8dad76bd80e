// Stand-in for the Google Mobile Ads listener: empty callbacks that screens override.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void c() {
    }

    public void onAdLoaded() {
    }

    public void e() {
    }
}
