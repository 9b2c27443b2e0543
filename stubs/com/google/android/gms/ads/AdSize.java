// Stand-in for Google Mobile Ads' AdSize: the anchored adaptive banner size for a width in dp,
// which the stand-in banner does not use.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Context and width are ignored; the library derives the banner's height from them.
        return new AdSize();
    }
}
