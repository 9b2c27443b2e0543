/*
 * Wraps one private SharedPreferences file in a process-wide singleton that reads and writes an
 * interstitial-ad counter, an int of flags, a UUID string and a Uri. Every getter returns a fixed
 * default (-1, "" or null) when the preferences are unavailable or a read throws, and every setter
 * does nothing in that case. The first Context passed to getInstance decides whether the
 * preferences exist for the life of the process.
 */
package com.ralrenia.miband5.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.skin.StringHelper;

import java.util.UUID;

public class AppPreferences {
    private static AppPreferences instance;

    /**
     * Later calls ignore their context and return the instance from the first call, so a null
     * context on that first call leaves every later access on the default path.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null)
                    instance = new AppPreferences(context);
            }
        }
        return instance;
    }

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        if (context == null) {
            prefs = null;
            return;
        }

        prefs = context.getSharedPreferences("com.ralrenia.miband5", Context.MODE_PRIVATE);
    }

    public int getInterstitialCount() {
        if (prefs == null)
            return -1;
        try {
            // getInt throws ClassCastException if the key holds another type; the catch turns that
            // into -1, the same value returned for a missing key.
            return prefs.getInt("countInterstitialAds", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public int getTakeFlags() {
        if (prefs == null)
            return -1;
        try {
            return prefs.getInt("TakeFlagsAndroidQ_V1_0", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    public String getUuid() {
        if (prefs == null)
            return "";
        try {
            return prefs.getString("UUID", "");
        } catch (Exception e) {
            return "";
        }
    }

    public Uri getUri() {
        if (prefs == null)
            return null;
        try {
            // When nothing is stored the empty default is still parsed, so null comes back only
            // when prefs is missing or the read throws.
            return Uri.parse(prefs.getString("UriAndroidQ_V1_0", ""));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a random UUID only when none is stored, so repeated calls keep the first one; apply
     * updates the in-memory value at once and writes to disk in the background.
     */
    public void ensureUuid() {
        if (prefs == null)
            return;
        String uuid = getUuid();
        if (!StringHelper.getInstance().isNotEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("UUID", uuid).apply();
        }
    }

    public void setInterstitialCount(int count) {
        if (prefs == null)
            return;
        prefs.edit().putInt("countInterstitialAds", count).apply();
    }

    public void setTakeFlags(int takeFlags) {
        if (prefs == null)
            return;
        prefs.edit().putInt("TakeFlagsAndroidQ_V1_0", takeFlags).apply();
    }

    public void setUri(Uri uri) {
        // A null Uri is ignored, so the stored Uri cannot be cleared through this method.
        if (prefs == null || uri == null)
            return;
        prefs.edit().putString("UriAndroidQ_V1_0", uri.toString()).apply();
    }
}
