package consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings used during the consent request: the test device flag and the debug geography.
 */
public class ConsentParams {

  private final boolean testDevice;

  private final int debugGeography;

  /**
   * The geography is copied once here, so changing the builder after build() does not alter this
   * instance.
   */
  ConsentParams(boolean testDevice, Builder builder, ConsentAccessTag accessTag) {
    this.testDevice = testDevice;
    debugGeography = builder.geography;
  }

  /** Returns the debug geography taken from the builder. */
  public int getDebugGeography() {
    return debugGeography;
  }

  /** Returns whether the device is treated as a test device. */
  public boolean isTestDevice() {
    return testDevice;
  }

  /** Builder used to construct a {@link ConsentParams}. */
  public static class Builder {

    private final Context context;

    private final List<String> testDeviceIds = new ArrayList<>();

    private int geography = 0;

    private boolean debugEnabled;

    /** Creates a builder that keeps the application context. */
    public Builder(@RecentlyNonNull Context context) {
      // Keeps the application context rather than the one passed in, so the builder does not hold
      // on to an Activity.
      this.context = context.getApplicationContext();
    }

    /**
     * Builds the parameters. The device counts as a test device when the SDK check reports it, its
     * device ID is in the test device list, or debugging is enabled.
     */
    @RecentlyNonNull
    public ConsentParams build() {
      // Short-circuits: the device ID lookup and list check run only when
      // ConsentDevice.isEmulator() is false, and debugEnabled is read last.
      boolean isTestDevice = ConsentDevice.isEmulator() || testDeviceIds.contains(ConsentDevice.getDeviceId(context)) || debugEnabled;
      return new ConsentParams(isTestDevice, this, null);
    }
  }
}
