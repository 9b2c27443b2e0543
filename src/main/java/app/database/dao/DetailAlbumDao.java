/*
 * Declares a LiveData read of one album's photos for a page number, a bulk insert and a page
 * delete.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Photo;

import java.util.List;

/**
 * An album's photos, one page at a time.
 */
public interface DetailAlbumDao {
    LiveData<List<Photo>> loadByAlbumAndPage(String album, int page);

    void insertAll(List<Photo> photos);

    void deleteByAlbumAndPage(String album, int page);
}
