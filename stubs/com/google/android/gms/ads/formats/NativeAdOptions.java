// Stand-in for the Google Mobile Ads native-ad options: carries nothing.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    NativeAdOptions() {
    }

    public static class Builder {

        public Builder() {
        }

        /** Ad-choices placement; ignored. */
        public Builder b(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
