package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Document2;

import java.util.List;

/**
 * Viewed Document2 entries; getAll is observable and returns them unordered.
 */
public interface HistoryDao {

    LiveData<List<Document2>> getAll();

    void insert(Document2 model);

    void deleteAll();

}
