// Stand-in for the consent service's consent form (the service can't be had here): showing it
// records consent as obtained and dismisses it at once, with no error.
package consent;

import android.app.Activity;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentService.formsShown++;
        ConsentService.consentStatus = ConsentService.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
