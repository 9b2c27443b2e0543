package album;

import com.google.gson.annotations.SerializedName;

/**
 * Same fields and keys as Picture, plus pageIndex.
 */
public class Photo {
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
    /**
     * pageIndex is the one field Picture lacks, and it is tied to the index_page key.
     */
    @SerializedName("index_page")
    private int pageIndex;
    @SerializedName("link_thumb")
    private String thumbnailLink;
    @SerializedName("count_view")
    private int viewCount;
    /**
     * Carries no SerializedName key, unlike every other field here.
     */
    private int position;

    /**
     * Only imageId starts as an empty string; the other String fields stay null until set, and the
     * int fields start at 0.
     */
    public Photo() {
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

    public int getPosition() {
        return position;
    }

    public String getBinLink() {
        return binLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public int getPageIndex() {
        return pageIndex;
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

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBinLink(String binLink) {
        this.binLink = binLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
