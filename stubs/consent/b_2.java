// Stand-in for the consent service's consent form (the service can't be had here): showing it
// dismisses it at once, with no error.
package consent;

import android.app.Activity;

public class b_2 {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    /** show. */
    public void a(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
