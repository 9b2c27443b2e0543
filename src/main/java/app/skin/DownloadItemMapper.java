/*
 * Copies each album kind (Photo, Picture, Slide, Bookmark and HistoryEntry) into a new
 * DownloadItem, filling the same seven constructor slots, and returns the PageType list for the
 * home pager. The class holds no state apart from its lazily made singleton, so every caller can
 * share one instance.
 */
package app.skin;

import album.Bookmark;
import album.HistoryEntry;
import album.Photo;
import album.Picture;
import album.Slide;

import java.util.Arrays;
import java.util.List;

import model.DownloadItem;
import page.PageType;

/**
 * Turns the faces of every list into the item the download screen shows, and lists the home
 * screen's pages in tab order.
 */
public class DownloadItemMapper {
    private static DownloadItemMapper instance;

    private DownloadItemMapper() {
    }

    /**
     * Synchronized so that two threads calling at once still get a single instance.
     */
    public static synchronized DownloadItemMapper getInstance() {
        if (instance == null) {
            instance = new DownloadItemMapper();
        }
        return instance;
    }

    /** The pages in the order of their tabs, the same as the pager's positions. */
    public List<PageType> getPageTypes() {
        // values() returns a new array on each call, and Arrays.asList wraps it as a fixed-size
        // list in declaration order; add or remove on the list throws
        // UnsupportedOperationException.
        return Arrays.asList(PageType.values());
    }

    public DownloadItem toDownloadItem(Photo photo) {
        return new DownloadItem(photo.getImageId(), photo.getAlbumId(), photo.getDescription(),
                photo.getSource(), photo.getThumbnailLink(), photo.getBinLink(), photo.getViewCount());
    }

    public DownloadItem fromPicture(Picture picture) {
        return new DownloadItem(picture.getImageId(), picture.getAlbumId(), picture.getDescription(),
                picture.getSource(), picture.getThumbnailLink(), picture.getBinLink(), picture.getViewCount());
    }

    public DownloadItem fromSlide(Slide slide) {
        return new DownloadItem(slide.getImageId(), slide.getAlbumId(), slide.getDescription(),
                slide.getSource(), slide.getThumbnailLink(), slide.getBinLink(), slide.getViewCount());
    }

    public DownloadItem fromBookmark(Bookmark bookmark) {
        // A bookmark carries only its id and links, so album, description and source stay null and
        // the view count is 0.
        return new DownloadItem(bookmark.getImageId(), null, null, null,
                bookmark.getThumbnailLink(), bookmark.getBinLink(), 0);
    }

    /** A history entry, stored from a DownloadItem by MainActivity.saveHistory. */
    public DownloadItem map(HistoryEntry entry) {
        // The entry's author goes into the fourth slot, where the other mappers pass the source.
        return new DownloadItem(entry.getImageId(), entry.getAlbumId(), entry.getDescription(),
                entry.getAuthor(), entry.getThumbnailLink(), entry.getBinLink(), entry.getViewCount());
    }
}
