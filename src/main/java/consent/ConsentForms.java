package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

/** Request consent information and load consent forms. */
public final class ConsentForms {

  /** Provides consent info for this application. */
  @RecentlyNonNull
  public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
    // Both methods start from ConsentService.getInstance(context): the consent information here,
    // and the form loader below.
    return ConsentService.getInstance(context).getConsentInformation();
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
    // The listeners are passed on unchanged; which one runs, and when, is decided by the form
    // loader.
    ConsentService.getInstance(context)
        .getFormLoader()
        .load(onConsentFormLoadSuccessListener, onConsentFormLoadFailureListener);
  }

  /** To be called upon the successful completion of loading the form. */
  public interface OnFormLoadSuccessListener {

    /** Called upon the successful completion of loading the form. */
    void onLoadSuccess(@RecentlyNonNull ConsentForm consentForm);
  }

  /** To be called upon the unsuccessful completion of loading the form. */
  public interface OnFormLoadFailureListener {

    /** Called upon the unsuccessful completion of loading the form.*/
    void onFailure(@RecentlyNonNull FormError formError);
  }
}
