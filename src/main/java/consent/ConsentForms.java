package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import z4.o1_2;

/** Request consent information and load consent forms. */
public final class ConsentForms {

  /** Provides consent info for this application. */
  @RecentlyNonNull
  public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
    // Both methods start from o1_2.a(context): b() supplies the consent information here, and c()
    // supplies the form loader below.
    return o1_2.a(context).b();
  }

  /**
   * Loads the consent form.
   *
   * @param onConsentFormLoadSuccessListener called when the form load succeeds.
   * @param onConsentFormLoadFailureListener called when the form load is unsuccessful, giving an
   *     error with a description.
   */
  public static void loadConsentForm(@RecentlyNonNull Context context,
                                     @RecentlyNonNull OnFormLoadSuccessListener onConsentFormLoadSuccessListener,
                                     @RecentlyNonNull OnFormLoadFailureListener onConsentFormLoadFailureListener) {
    // The listeners are passed on unchanged; which one runs, and when, is decided by the object
    // c() returns.
    o1_2.a(context)
        .c()
        .a(onConsentFormLoadSuccessListener, onConsentFormLoadFailureListener);
  }

  /** To be called upon the successful completion of loading the form. */
  public interface OnFormLoadSuccessListener {

    /** Called upon the successful completion of loading the form. */
    void onLoadSuccess(@RecentlyNonNull b_2 consentForm);
  }

  /** To be called upon the unsuccessful completion of loading the form. */
  public interface OnFormLoadFailureListener {

    /** Called upon the unsuccessful completion of loading the form.*/
    void onFailure(@RecentlyNonNull FormError formError);
  }
}
