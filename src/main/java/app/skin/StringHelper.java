/*
 * Groups text helpers that hold no state of their own. The only outside values they read are the
 * build constants, the device's Build fields and the install id kept in AppPreferences.
 */
package app.skin;

import android.content.Context;
import android.os.Build;

import com.ralrenia.miband5.BuildConfig;

import com.ralrenia.miband5.data.AppPreferences;

import java.util.Locale;

/**
 * Small text helpers shared by the screens, loaders and installers.
 */
public class StringHelper {
    private static StringHelper instance;

    private StringHelper() {
    }

    public static synchronized StringHelper getInstance() {
        if (instance == null) {
            instance = new StringHelper();
        }
        return instance;
    }

    /**
     * True when the text holds at least one character.
     */
    public boolean isNotEmpty(String text) {
        // A string made only of spaces counts as not empty.
        return text != null && !text.isEmpty();
    }

    public String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * The address as remote config gives it: it is used as it is.
     */
    public String resolve(String url) {
        return url;
    }

    public String buildStoreUrl(String packageId) {
        // The package id is appended unchanged after the id= query parameter, with no encoding.
        return "https://play.google.com/store/apps/details?id=" + packageId;
    }

    /**
     * The id this install keeps in its preferences, made once.
     */
    public String getDeviceId(Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        // ensureUuid is called before getUuid, so the value read is the one that call leaves in
        // place.
        preferences.ensureUuid();
        return preferences.getUuid();
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The body of a feedback mail: the user's text, then the app version, Android version and
     * device.
     */
    public String buildEmailContent(Context context, String message) {
        // A null message becomes empty, so the body then starts with the blank lines and the ---
        // separator, followed by the app, Android and device lines.
        return nullToEmpty(message) + "\n\n---\nApp: " + BuildConfig.APPLICATION_ID + " " + getVersionName()
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDisplayText(String text) {
        return nullToEmpty(text);
    }

    /** A page number written with the digits of the user's language. */
    public String toLocalNumber(int number) {
        // %d formats with the default locale's digits, so 12 reads as 12 in English and uses the
        // locale's own digits where they differ.
        return String.format(Locale.getDefault(), "%d", number);
    }
}
