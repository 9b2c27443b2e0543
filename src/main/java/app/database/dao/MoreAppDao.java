/*
 * AppInfo records as an observable list, with batch insert and delete-all.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import album.AppInfo;

import java.util.List;

public interface MoreAppDao {
    LiveData<List<AppInfo>> getAll();

    void insertAll(List<AppInfo> list);

    void deleteAll();
}
