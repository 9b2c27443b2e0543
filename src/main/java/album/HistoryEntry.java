package album;

/**
 * Unlike the other album classes, no field here carries a SerializedName key.
 */
public class HistoryEntry {

    private int pageCount;
    private String category;
    private int index;
    private int viewCount;
    private String tag;
    private String name;
    private String url;
    private String cover;
    private String summary;
    private String author;

    /**
     * Only tag starts as an empty string; category, name, url, cover, summary and author stay null
     * until set, and the int fields start at 0.
     */
    public HistoryEntry() {
        this.tag = "";
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getCover() {
        return cover;
    }

    public String getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
