/*
 * A mutable album id and page number that AlbumViewModel.loadAlbum publishes, so a change of
 * either picks which stored page is shown.
 */
package model;

/**
 * Which album page an album screen shows.
 */
public class AlbumRequest {
    private String albumId;
    private int page;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
