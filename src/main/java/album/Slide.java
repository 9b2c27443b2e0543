package album;

import com.google.gson.annotations.SerializedName;

/**
 * Unlike Photo and Picture, every field here carries a SerializedName key and there is no position field.
 */
public class Slide {
    @SerializedName("id_image")
    private String imageId;
    @SerializedName("id_album")
    private String albumId;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("source")
    private String source;
    @SerializedName("link_bin")
    private String binLink;
    @SerializedName("link_thumb")
    private String thumbnailLink;
    /**
     * Tied to the index_id key, not the index_page key used by Photo.
     */
    @SerializedName("index_id")
    private int indexId;
    @SerializedName("count_view")
    private int viewCount;

    /**
     * Only imageId starts as an empty string; the other String fields stay null until set, and the
     * int fields start at 0.
     */
    public Slide() {
        imageId = "";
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

    public String getImageId() {
        return imageId;
    }

    public int getIndexId() {
        return indexId;
    }

    public String getBinLink() {
        return binLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }

    public void setBinLink(String binLink) {
        this.binLink = binLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
