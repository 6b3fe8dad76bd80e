// Stand-in for the Google Mobile Ads video controller of a native ad.
package com.google.android.gms.ads;

public class VideoController {

    /** Whether the ad has video content; none here. */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public static class VideoLifecycleCallbacks {

        /** Video ended. */
        public void a() {
        }
    }
}
