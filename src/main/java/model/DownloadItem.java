/*
 * An immutable value, set in one constructor call and then only read. getSkinName and getImageId
 * return the same field, as do getAuthor and getSource, so the raw source text serves as the
 * author and no marker parsing happens here.
 */
package model;

/**
 * The watch face a screen hands to the download screen, and that history keeps. Its author is the
 * source text.
 */
public class DownloadItem {
    private String imageId;
    private String albumId;
    private String description;
    private String source;
    private String previewGifUrl;
    private String binUrl;
    private int viewCount;

    /**
     * The six strings share one type, so swapping two of them, such as previewGifUrl and binUrl,
     * compiles without error; keep the argument order.
     */
    public DownloadItem(String imageId, String albumId, String description, String source,
                        String previewGifUrl, String binUrl, int viewCount) {
        this.imageId = imageId;
        this.albumId = albumId;
        this.description = description;
        this.source = source;
        this.previewGifUrl = previewGifUrl;
        this.binUrl = binUrl;
        this.viewCount = viewCount;
    }

    public String getImageId() {
        return imageId;
    }

    /** The face's name on the server: its image id. */
    public String getSkinName() {
        return imageId;
    }

    public String getBinUrl() {
        return binUrl;
    }

    public String getPreviewGifUrl() {
        return previewGifUrl;
    }

    /**
     * Returns the source string unchanged, so any author text must already be extracted before the
     * item is built.
     */
    public String getAuthor() {
        return source;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getSource() {
        return source;
    }
}
