// Stand-in for the consent service's consent form (the service can't be had here): showing it
// records consent as obtained and dismisses it at once, with no error.
package consent;

import android.app.Activity;

import z4.o1_2;

public class b_2 {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    /** show. */
    public void a(Activity activity, OnConsentFormDismissedListener listener) {
        o1_2.formsShown++;
        o1_2.consentStatus = o1_2.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
