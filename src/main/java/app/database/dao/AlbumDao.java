/*
 * Declares LiveData reads of the albums, a bulk insert and a full wipe; AlbumDaoImpl implements
 * them.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Album;

import java.util.List;

/**
 * Cached albums; getByTag matches the text in an album's tag.
 */
public interface AlbumDao {
    LiveData<List<Album>> getAll();

    LiveData<List<Album>> getByTag(String tag);

    void insertAll(List<Album> list);

    void deleteAll();
}
