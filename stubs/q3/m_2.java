// Stand-in for Google Mobile Ads' MobileAds (no ads service can be had here): initialising does
// nothing, and the ad stand-ins beside it load at once.
package q3;

import android.content.Context;

public class m_2 {
    private m_2() {
    }

    public static void a(Context context) {
    }
}
