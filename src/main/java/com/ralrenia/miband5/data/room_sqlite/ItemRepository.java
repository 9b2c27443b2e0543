/*
 * Wraps the MoreAppDao from MyOtherRoomDatabase. deleteAll() and insertAll() queue their DAO calls
 * on the background executor and return at once, skipping the call when the DAO or the list is
 * null, while getItems() returns the DAO's LiveData directly.
 */
package com.ralrenia.miband5.data.room_sqlite;

import android.app.Application;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.database.dao.MoreAppDao;

import album.AppInfo;

import executor.AppExecutors;

public class ItemRepository {
    private final AppExecutors executor = new AppExecutors();

    private final MoreAppDao dao;

    public ItemRepository(Application application) {
        MyOtherRoomDatabase db = MyOtherRoomDatabase.getInstance(application);
        dao = db.getMoreAppDao();
    }

    private void deleteAllSync() {
        if (dao != null) {
            dao.deleteAll();
        }
    }

    private void insertAllSync(List<AppInfo> newItems) {
        if (dao != null && newItems != null) {
            dao.insertAll(newItems);
        }
    }

    public void deleteAll() {
        executor.background()
                .execute(this::deleteAllSync);
    }

    public LiveData<List<AppInfo>> getItems() {
        return dao.getAll();
    }

    /**
     * The list reference is captured, so edits made to it before the task runs change what is
     * inserted.
     */
    public void insertAll(final List<AppInfo> newItems) {
        executor.background()
                .execute(() -> insertAllSync(newItems));
    }
}
