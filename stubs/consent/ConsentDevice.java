// Stand-in for the consent service's device helper: this host is no test device by itself, and
// its device id is the hashed Android id, as the service uses it for its test device list.
package consent;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class ConsentDevice {
    private ConsentDevice() {
    }

    /** Whether the device is an emulator the service treats as a test device. */
    public static boolean isEmulator() {
        return false;
    }

    /** The device id the test device list holds. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
