package album;

import com.google.gson.annotations.SerializedName;

/**
 * selected and position are the only fields without a SerializedName key.
 */
public class Album {
    @SerializedName("id_album")
    private String albumId;
    @SerializedName("id_type")
    private String idType;
    @SerializedName("title")
    private String title;
    /**
     * Held as a raw int rather than a boolean; getVipFlag returns it unchanged.
     */
    @SerializedName("is_vip")
    private int vipFlag;
    @SerializedName("description")
    private String description;
    @SerializedName("tag")
    private String tag;
    @SerializedName("count_view")
    private int viewCount;
    @SerializedName("total_img")
    private int totalImages;
    /**
     * Carries no SerializedName key; its value comes only from setSelected.
     */
    private boolean selected;
    @SerializedName("link_thumb")
    private String thumbnailLink;
    /**
     * Held as a raw int; callers compare the value themselves.
     */
    @SerializedName("is_hide")
    private int hiddenFlag;
    /**
     * Carries no SerializedName key; its value comes only from setPosition.
     */
    private int position;
    @SerializedName("is_first")
    private int firstFlag;

    /**
     * Only albumId starts as an empty string; idType, title, description, tag and thumbnailLink
     * stay null until set, and the int fields start at 0.
     */
    public Album() {
        albumId = "";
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

    public String getIdType() {
        return idType;
    }

    public int getPosition() {
        return position;
    }

    public int getFirstFlag() {
        return firstFlag;
    }

    public int getHiddenFlag() {
        return hiddenFlag;
    }

    public int getVipFlag() {
        return vipFlag;

    }

    public String getThumbnailLink() {
        return thumbnailLink;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalImages() {
        return totalImages;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFirstFlag(int firstFlag) {
        this.firstFlag = firstFlag;
    }

    public void setHiddenFlag(int hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public void setThumbnailLink(String thumbnailLink) {
        this.thumbnailLink = thumbnailLink;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalImages(int totalImages) {
        this.totalImages = totalImages;
    }

}
