/*
 * Picture rows grouped by album id: observable load, batch insert and delete by album.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Picture;

import java.util.List;

public interface ImageDao {
    LiveData<List<Picture>> loadByAlbum(String album_id);

    void insertAll(List<Picture> images);

    void deleteByAlbum(String alb);
}
