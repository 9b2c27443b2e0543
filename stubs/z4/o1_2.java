// Stand-in for the consent service's entry point (the service can't be had here): consent is
// not required unless a test sets consentStatus to REQUIRED, which makes a form available; an
// update request succeeds at once, a form loads at once, and showing it (b_2) records consent as
// obtained. It counts the forms loaded and shown, for tests.
package z4;

import android.app.Activity;
import android.content.Context;

import consent.ConsentForms;
import consent.ConsentInformation;
import consent.ConsentParams;
import consent.b_2;

public final class o1_2 {
    /** ConsentInformation.ConsentStatus values. */
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;
    /** The service's answer: NOT_REQUIRED unless a test sets REQUIRED. */
    public static int consentStatus = NOT_REQUIRED;
    public static int formsLoaded;
    public static int formsShown;
    private static o1_2 instance;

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

    private o1_2() {
    }

    public static synchronized o1_2 a(Context context) {
        if (instance == null) {
            instance = new o1_2();
        }
        return instance;
    }

    /** The consent information. */
    public ConsentInformation b() {
        return information;
    }

    /** The form loader. */
    public FormLoader c() {
        return formLoader;
    }

    public static final class FormLoader {
        public void a(ConsentForms.OnFormLoadSuccessListener onSuccess,
                      ConsentForms.OnFormLoadFailureListener onFailure) {
            formsLoaded++;
            onSuccess.onLoadSuccess(new b_2());
        }
    }
}
