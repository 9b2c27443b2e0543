/*
 * Declares a LiveData read of all bookmarks, a bulk insert and a delete by id.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Bookmark;

import java.util.List;

/**
 * The favourites (bookmarks), deleted by bookmark id.
 */
public interface BookmarkDao {
    LiveData<List<Bookmark>> getAll();

    void insertAll(List<Bookmark> list);

    void deleteById(String id);
}
