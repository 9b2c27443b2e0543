/*
 * Carries ten values about one image as plain mutable fields: view count, page count and index as
 * ints, and ids, links, source, description and author as strings. Each getter returns the field
 * as stored and each setter overwrites it without any check, so nulls, empty strings and negative
 * numbers pass straight through.
 */
package album;

/**
 * Unlike the other album classes, no field here carries a SerializedName key.
 */
public class HistoryEntry {

    /**
     * pageCount and index are never range-checked, so code that pages or positions with them must
     * handle 0 and negative values itself.
     */
    private int pageCount;
    private String binLink;
    private int index;
    /**
     * viewCount starts at 0 and changes only through setViewCount; nothing in this class
     * increments it.
     */
    private int viewCount;
    private String imageId;
    private String thumbnailLink;
    private String source;
    private String albumId;
    private String description;
    private String author;

    /**
     * Only imageId starts as an empty string; binLink, thumbnailLink, source, albumId, description
     * and author stay null until set, and the int fields start at 0.
     */
    public HistoryEntry() {
        this.imageId = "";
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

    public int getIndex() {
        return index;
    }

    public int getPageCount() {
        return pageCount;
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

    public String getAuthor() {
        return author;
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

    /**
     * Unlike the constructor's default, this can store null, so getImageId may return null after
     * such a call.
     */
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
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

    public void setAuthor(String author) {
        this.author = author;
    }
}
