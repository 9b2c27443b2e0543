/*
 * Declares the Slide cache operations, which TrendingDaoImpl runs against tableTrendingModel with
 * Room-prepared statements.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.Slide;

import java.util.List;

/**
 * Observable Slide list; deleteAll clears the table and insertAll skips clashing rows.
 */
public interface TrendingDao {

    LiveData<List<Slide>> getAll();

    void insertAll(List<Slide> list);

    void deleteAll();

}
