package consent;

import androidx.annotation.RecentlyNonNull;

/** This class allows to specify form error information. */
public class FormError {
  private final String message;

  /**
   * The message is stored as given; getMessage() returns this same reference.
   */
  public FormError(int errorCode, @RecentlyNonNull String message) {
    this.message = message;
  }

  /**
   * Returns the error message.
   */
  @RecentlyNonNull
  public String getMessage() {
    return message;
  }
}
