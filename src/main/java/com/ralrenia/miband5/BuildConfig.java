package com.ralrenia.miband5;

/**
 * The build's values, as Android's build would generate them; they match the manifest.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralrenia.miband5";
    public static final int VERSION_CODE = 26;
    public static final String VERSION_NAME = "2.6";

    private BuildConfig() {
    }
}
