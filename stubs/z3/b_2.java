// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: a() when a load fails, b() when
// the ad is loaded.
package z3;

import q3.k_2;

public abstract class b_2 {
    public void a(k_2 loadAdError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
