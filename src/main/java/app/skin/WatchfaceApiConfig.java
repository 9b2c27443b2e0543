/*
 * Holds watch-face API settings read from Firebase Remote Config, plus small string helpers used
 * with them. buildApiUrl and refreshConfig fill apiServer and privateKey from Remote Config only
 * while they are empty, so the first non-empty values stay for the life of the singleton.
 * getAuthor pulls an author from a tag list, buildFileName derives a local file name from a URL,
 * and resolveLanguage picks a language code from a locale.
 */
package app.skin;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class WatchfaceApiConfig {
    private static WatchfaceApiConfig instance;
    /**
     * Cached from Remote Config; package-private, so other classes in app.skin can also set it
     * directly.
     */
    String privateKey;
    String apiServer;

    private WatchfaceApiConfig() {
    }

    public static synchronized WatchfaceApiConfig getInstance() {
        if (null == instance) {
            synchronized (WatchfaceApiConfig.class) {
                if (null == instance) {
                    instance = new WatchfaceApiConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the text after the "Author_" marker; with commas it uses the first comma-separated
     * part that contains the marker, e.g. "tag,Author_Xy,z" gives "Xy". Empty input or no marker
     * gives "Unknown".
     */
    public  String getAuthor(String authorText){
        if (!StringHelper.getInstance().isNotEmpty(authorText) || !authorText.contains("Author_")){
            return "Unknown";
        }
        if (!authorText.contains(",")){
            // 7 is the length of "Author_", so the substring starts just past the marker.
            return authorText.substring(authorText.indexOf("Author_") + 7);
        }
        String[] listParts = authorText.split(",");
        if (listParts.length >0){
            for (String listPart : listParts) {
                if (listPart.contains("Author_")) {
                    return listPart.substring(listPart.indexOf("Author_") + 7);
                }
            }
        }
        return "Unknown";
    }

    /**
     * Returns "" when the AppData base is empty or the URL has no dot; otherwise a base without a
     * dot gets the URL's text from its last dot onward, e.g. base "abc" and a URL ending
     * "face.bin" give "abc.bin".
     */
    public String buildFileName(String urlFile) {
        String fileName = AppData.backupIdSuffix;
        if (!StringHelper.getInstance().isNotEmpty(fileName) || !urlFile.contains(".")) {
            return "";
        }
        if (!fileName.contains(".")) {
            fileName += urlFile.substring(urlFile.lastIndexOf("."));
        }
        return fileName;
    }

    public String buildApiUrl() {
        String privateApiKey = FirebaseRemoteConfig.getInstance().getString("key_pri_com_ralrenia_miband5");
        String serverApiUrl = FirebaseRemoteConfig.getInstance().getString("api_server_com_ralrenia_miband5");

        if (!StringHelper.getInstance().isNotEmpty(this.apiServer)){
            this.apiServer = serverApiUrl;
        }

        if (!StringHelper.getInstance().isNotEmpty(this.privateKey )){
            this.privateKey = privateApiKey;
        }

        // Joins the cached server, a fixed path and the cached key, ending in a slash.
        return apiServer + "apianime/com.ralrenia.miband5/" + privateKey + "/";
    }

    /**
     * If localeCode contains any comma-separated entry from the remote list, returns the part
     * after its last underscore, e.g. "zh_TW" with entry "TW" gives "TW"; a code with no
     * underscore is returned whole.
     */
    public String resolveLanguage(String fallbackLanguage, String localeCode) {
        if (!StringHelper.getInstance().isNotEmpty(localeCode)) {
            return fallbackLanguage;
        }
        String[] supportedSuffixes = FirebaseRemoteConfig.getInstance().getString("key_type_language_com_ralrenia_miband5").split(",");
        for (String suffix : supportedSuffixes) {
            if (localeCode.contains(suffix)) {
                return localeCode.substring(localeCode.lastIndexOf("_") + 1);
            }
        }
        return fallbackLanguage;
    }

    /**
     * Applies the same fill-only-when-empty caching as buildApiUrl, without building a URL.
     */
    public void refreshConfig(){
        String privateApiKey = FirebaseRemoteConfig.getInstance().getString("key_pri_com_ralrenia_miband5");
        String serverApiUrl = FirebaseRemoteConfig.getInstance().getString("api_server_com_ralrenia_miband5");

        if (!StringHelper.getInstance().isNotEmpty(this.apiServer)){
            this.apiServer = serverApiUrl;
        }

        if (!StringHelper.getInstance().isNotEmpty(this.privateKey )){
            this.privateKey = privateApiKey;
        }
    }

}
