// Stand-in for the mobile ads SDK's entry point: there is no ad network here to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
