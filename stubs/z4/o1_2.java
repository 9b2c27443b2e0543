// Stand-in for the consent service's entry point (the service can't be had here): consent is
// not required, an update request succeeds at once, and a form loads and dismisses at once.
package z4;

import android.app.Activity;
import android.content.Context;

import consent.ConsentForms;
import consent.ConsentInformation;
import consent.ConsentParams;
import consent.b_2;

public final class o1_2 {
    /** ConsentInformation.ConsentStatus.NOT_REQUIRED. */
    private static final int NOT_REQUIRED = 1;
    private static o1_2 instance;

    private final ConsentInformation information = new ConsentInformation() {
        @Override
        public int getConsentStatus() {
            return NOT_REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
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
            onSuccess.onLoadSuccess(new b_2());
        }
    }
}
