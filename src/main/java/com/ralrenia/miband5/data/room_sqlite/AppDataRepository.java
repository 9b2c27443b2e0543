/*
 * A thin data layer over the Room DAOs that MyRoomDatabase.getInstance hands out. The constructor
 * fetches six DAOs once. Every save, clear and delete method queues a matching private ...Sync
 * method on the background executor and returns at once, while every get method returns the DAO's
 * LiveData directly. The ...Sync methods make the actual DAO call and skip it when the DAO field
 * is null, when the list or item is null, or when an id is empty. Picture rows go through imageDao
 * and Photo rows through detailAlbumDao, so the public method names and the DAO names do not line
 * up.
 */
package com.ralrenia.miband5.data.room_sqlite;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.database.dao.AlbumDao;
import app.database.dao.BookmarkDao;
import app.database.dao.DetailAlbumDao;
import app.database.dao.HistoryDao;
import app.database.dao.ImageDao;
import app.database.dao.TrendingDao;

import album.Album;
import album.Bookmark;
import album.HistoryEntry;
import album.Photo;
import album.Picture;
import album.Slide;

import app.skin.StringHelper;

import executor.AppExecutors;

public class AppDataRepository {

    /**
     * Each repository instance builds its own AppExecutors. Whether two queued tasks, such as
     * clearAlbums() then saveAlbums(), run in that order depends on what background() returns.
     */
    private final AppExecutors executor = new AppExecutors();

    private final BookmarkDao bookmarkDao;

    private final HistoryDao historyDao;

    private final AlbumDao albumDao;

    private final DetailAlbumDao detailAlbumDao;

    private final ImageDao imageDao;

    private final TrendingDao trendingDao;

    /**
     * The DAOs are fetched once here and kept, so later calls reuse the same DAO objects instead
     * of asking the database again.
     */
    public AppDataRepository(Application application) {
        MyRoomDatabase db = MyRoomDatabase.getInstance(application);
        trendingDao = db.trendingDao();
        imageDao = db.imageDao();
        albumDao = db.albumDao();
        bookmarkDao = db.bookmarkDao();
        historyDao = db.historyDao();
        detailAlbumDao = db.detailAlbumDao();
    }

    private void clearAlbumsSync() {
        if (albumDao != null) {
            albumDao.deleteAll();
        }
    }

    private void clearHistorySync() {
        if (historyDao != null) {
            historyDao.deleteAll();
        }
    }

    private void clearTrendingSync() {
        if (trendingDao != null) {
            trendingDao.deleteAll();
        }
    }

    /**
     * A null or empty bookmarkId, as judged by StringHelper, skips the delete.
     */
    private void deleteBookmarkSync(String bookmarkId) {
        if (bookmarkDao != null && StringHelper.getInstance().isNotEmpty(bookmarkId)) {
            bookmarkDao.deleteById(bookmarkId);
        }
    }

    /**
     * Deletes only the rows matched by both idAlbum and page. page is passed on unchecked, so 0 or
     * a negative number reaches the DAO as is, while a null or empty idAlbum skips the delete.
     */
    private void clearImagesOfAlbumPageSync(String idAlbum, int page) {
        if (detailAlbumDao == null) return;
        if (StringHelper.getInstance().isNotEmpty(idAlbum)) {
            detailAlbumDao.deleteByAlbumAndPage(idAlbum, page);
        }
    }

    /**
     * Works on imageDao, the store behind savePictures and getPictures, not on detailAlbumDao,
     * which clearImagesOfAlbumPage uses.
     */
    private void deletePicturesSync(String idAlbum) {
        if (imageDao == null) return;
        if (StringHelper.getInstance().isNotEmpty(idAlbum)) {
            imageDao.deleteByAlbum(idAlbum);
        }
    }

    /**
     * A null list is skipped, but an empty list is still passed to insertAll.
     */
    private void insertAlbumsSync(List<Album> list) {
        if (albumDao != null && list != null) {
            albumDao.insertAll(list);
        }
    }

    private void insertBookmarksSync(List<Bookmark> list) {
        if (bookmarkDao != null && list != null) {
            bookmarkDao.insertAll(list);
        }
    }

    private void insertHistorySync(HistoryEntry item) {
        if (historyDao != null && item != null) {
            historyDao.insert(item);
        }
    }

    private void insertImagesSync(List<Photo> list) {
        if (detailAlbumDao != null && list != null) {
            detailAlbumDao.insertAll(list);
        }
    }

    private void insertPicturesSync(List<Picture> list) {
        if (imageDao != null && list != null) {
            imageDao.insertAll(list);
        }
    }

    private void insertTrendingSync(List<Slide> list) {
        if (trendingDao != null && list != null) {
            trendingDao.insertAll(list);
        }
    }

    /**
     * The lambda holds the caller's list reference, so any changes made to that list before the
     * background task runs are what gets inserted.
     */
    public void saveBookmarks(List<Bookmark> list) {
        executor.background()
                .execute(() -> insertBookmarksSync(list));
    }

    public void saveHistory(HistoryEntry item) {
        executor.background()
                .execute(() -> insertHistorySync(item));
    }

    public void saveImages(List<Photo> list) {
        executor.background()
                .execute(() -> insertImagesSync(list));
    }

    public void savePictures(List<Picture> list) {
        executor.background()
                .execute(() -> insertPicturesSync(list));
    }

    public void saveTrending(List<Slide> list) {
        executor.background()
                .execute(() -> insertTrendingSync(list));
    }

    public void clearAlbums() {
        executor.background()
                .execute(this::clearAlbumsSync);
    }

    public void clearHistory() {
        executor.background()
                .execute(this::clearHistorySync);
    }

    public void clearTrending() {
        executor.background()
                .execute(this::clearTrendingSync);
    }

    public void deleteBookmark(String bookmarkId) {
        executor.background()
                .execute(() -> deleteBookmarkSync(bookmarkId));
    }

    public void clearImagesOfAlbumPage(String idAlbum, int page) {
        executor.background()
                .execute(() -> clearImagesOfAlbumPageSync(idAlbum, page));
    }

    public void deletePictures(String idAlbum) {
        executor.background()
                .execute(() -> deletePicturesSync(idAlbum));
    }

    /**
     * Reads are not queued on the executor and, unlike the writes, do not check the DAO for null.
     * The query runs when the returned LiveData is observed.
     */
    public LiveData<List<Bookmark>> getBookmarks() {
        return bookmarkDao.getAll();
    }

    public LiveData<List<HistoryEntry>> getHistory() {
        return historyDao.getAll();
    }

    public LiveData<List<Album>> getAlbums() {
        return albumDao.getAll();
    }

    public LiveData<List<Album>> getAlbumsByTag(String tag) {
        return albumDao.getByTag(tag);
    }

    public LiveData<List<Photo>> getImagesOfAlbum(String idAlbum, int page) {
        return detailAlbumDao.loadByAlbumAndPage(idAlbum, page);
    }

    public LiveData<List<Picture>> getPictures(String idAlbum) {
        return imageDao.loadByAlbum(idAlbum);
    }

    public LiveData<List<Slide>> getTrending() {
        return trendingDao.getAll();
    }

    /**
     * Same queued pattern as the other save methods, feeding insertAlbumsSync.
     */
    public void saveAlbums(List<Album> list) {
        executor.background()
                .execute(() -> insertAlbumsSync(list));
    }
}
