// Stand-in for the consent service's entry point (the service can't be had here): consent is
// not required unless a test sets consentStatus to REQUIRED, which makes a form available; an
// update request succeeds at once, a form loads at once, and showing it (ConsentForm) records
// consent as obtained. It counts the forms loaded and shown, for tests.
package consent;

import android.app.Activity;
import android.content.Context;

public final class ConsentService {
    /** ConsentInformation.ConsentStatus values. */
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;
    /** The service's answer: NOT_REQUIRED unless a test sets REQUIRED. */
    public static int consentStatus = NOT_REQUIRED;
    public static int formsLoaded;
    public static int formsShown;
    private static ConsentService instance;

    private final ConsentInformation information = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return consentStatus != NOT_REQUIRED;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentParams params,
                                             OnSuccessListener onSuccessListener,
                                             OnFailureListener onFailureListener) {
            onSuccessListener.onSuccess();
        }
    };

    private final FormLoader formLoader = new FormLoader();

    private ConsentService() {
    }

    public static synchronized ConsentService getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentService();
        }
        return instance;
    }

    public ConsentInformation getConsentInformation() {
        return information;
    }

    public FormLoader getFormLoader() {
        return formLoader;
    }

    public static final class FormLoader {
        public void load(ConsentForms.OnFormLoadSuccessListener onSuccess,
                      ConsentForms.OnFormLoadFailureListener onFailure) {
            formsLoaded++;
            onSuccess.onLoadSuccess(new ConsentForm());
        }
    }
}
