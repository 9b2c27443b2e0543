// Stand-in for Google Mobile Ads' MobileAds (no ads service can be had here): initialising does
// nothing, and the ad stand-ins beside it load at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
