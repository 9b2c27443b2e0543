package album;

import com.google.gson.annotations.SerializedName;

/**
 * index is the only field without a SerializedName key.
 */
public class Bookmark {
    @SerializedName("id_user")
    private String userId;
    @SerializedName("id_image")
    private String imageId;
    @SerializedName("link_bin")
    private String binLink;
    @SerializedName("link_thumb")
    private String thumbnailLink;
    @SerializedName("id_bookmark")
    private String bookmarkId;
    private int index;

    /**
     * Only bookmarkId starts as an empty string; userId, imageId, binLink and thumbnailLink stay
     * null until set.
     */
    public Bookmark() {
        this.bookmarkId = "";
    }

    public String getBookmarkId() {
        return bookmarkId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getUserId() {
        return userId;
    }

    public int getIndex() {
        return index;
    }

    public String getBinLink() {
        return binLink;
    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public void setBookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBinLink(String binLink) {
        this.binLink = binLink;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

}
