/*
 * Holds only constants; the private constructor keeps it from being instantiated.
 */
package app.skin;

/**
 * Values the installers and the file names share.
 */
public class AppData {
    /** The folder and file name the health app reads a custom watch face under. */
    public static final String backupIdSuffix = "615710058";

    private AppData() {
    }
}
