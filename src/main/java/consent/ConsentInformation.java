package consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

/**
 * Requests consent information updates and exposes the consent status.
 */
public interface ConsentInformation {

  /** Returns the consent status. */
  int getConsentStatus();

  /** Returns whether ads may be requested. */
  boolean canRequestAds();

  /** Returns whether a consent form can be loaded. */
  boolean isConsentFormAvailable();

  /**
   * Updates the consent information.
   *
   * @param activity the current Activity.
   * @param params arguments for this update request.
   * @param onSuccessListener Called when the consent info update succeeds.
   * @param onFailureListener Called when the consent info update fails.
   */
  void requestConsentInfoUpdate(
          @RecentlyNonNull Activity activity,
          @RecentlyNonNull ConsentParams params,
          @RecentlyNonNull OnSuccessListener onSuccessListener,
          @RecentlyNonNull OnFailureListener onFailureListener);

  /** Interface called when requested consent info is successfully updated. */
  interface OnSuccessListener {
    /** Called when consent info update for the app is successful. */
    void onSuccess();
  }

  /** Interface called when consent info update failed. */
  interface OnFailureListener {

    /**
     * Called if the consent info update fails.
     *
     * @param formError Description of the failure.
     */
    void onFailure(@RecentlyNonNull FormError formError);
  }
}
