package app.database.dao;

import androidx.lifecycle.LiveData;

import album.HistoryEntry;

import java.util.List;

/**
 * Viewed HistoryEntry entries; getAll is observable and returns them unordered.
 */
public interface HistoryDao {

    LiveData<List<HistoryEntry>> getAll();

    void insert(HistoryEntry model);

    void deleteAll();

}
