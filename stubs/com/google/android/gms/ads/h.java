// Stand-in for the Google Mobile Ads start-up call (app id set-up): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    public static void a(Context context, String appId) {
    }
}
