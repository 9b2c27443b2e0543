/*
 * Holds three immutable document Uris for one watch face, which callers read together. The
 * constructor stores them without null checks, so any of them may be null.
 */
package app.model;

import android.net.Uri;

/**
 * The three documents of one watch face folder: infos.xml, the preview image and the .bin file.
 */
public class SkinSource {
    private final Uri infoUri;
    private final Uri imageUri;
    private final Uri binUri;

    public SkinSource(Uri infoUri, Uri imageUri, Uri binUri) {
        this.infoUri = infoUri;
        this.imageUri = imageUri;
        this.binUri = binUri;
    }

    public Uri getInfoUri() {
        return infoUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Uri getBinUri() {
        return binUri;
    }
}
