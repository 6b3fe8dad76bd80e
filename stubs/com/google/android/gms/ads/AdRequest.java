// Stand-in for the Google Mobile Ads request: carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code passed to onAdFailedToLoad: no ad could be had. */
    static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
