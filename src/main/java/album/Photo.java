package album;

/**
 * Same fields and keys as Picture, plus pageIndex.
 */
public class Photo {
    @h8.c_2("id_image")
    private String imageId;
    @h8.c_2("id_album")
    private String albumId;
    @h8.c_2("title")
    private String title;
    @h8.c_2("description")
    private String description;
    @h8.c_2("source")
    private String source;
    @h8.c_2("link_bin")
    private String binLink;
    /**
     * pageIndex is the one field Picture lacks, and it is tied to the index_page key.
     */
    @h8.c_2("index_page")
    private int pageIndex;
    @h8.c_2("link_thumb")
    private String thumbnailLink;
    @h8.c_2("count_view")
    private int viewCount;
    /**
     * Carries no h8.c_2 key, unlike every other field here.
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
