/*
 * Holds one Room database per process for favourites, history and cached lists, reached through
 * six abstract DAO accessors. clearAllTables empties every table named in TABLES within a single
 * transaction.
 */
package com.ralrenia.miband5.data.room_sqlite;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.dao.AlbumDao;
import app.database.dao.BookmarkDao;
import app.database.dao.DetailAlbumDao;
import app.database.dao.HistoryDao;
import app.database.dao.ImageDao;
import app.database.dao.TrendingDao;

/**
 * The app's database of favourites, history and cached lists; Room builds MyRoomDatabase_Impl.
 */
public abstract class MyRoomDatabase extends RoomDatabase {
    /**
     * These are the tables clearAllTables empties; a new entity's table must be added here, or its
     * rows survive a clear.
     */
    private static final String[] TABLES = {"tableTrendingModel", "imageTableModel", "tableAlbumTableModel",
            "tableBookmarkModel", "tableHistoryModel", "detailAlbumTableModel"};
    private static MyRoomDatabase instance;

    public static synchronized MyRoomDatabase getInstance(Application application) {
        if (instance == null) {
            // Built with the application context, so the singleton holds no activity; without
            // allowMainThreadQueries, DAO calls must run off the main thread.
            instance = Room.databaseBuilder(application, MyRoomDatabase.class, "miband5.db").build();
        }
        return instance;
    }

    public abstract AlbumDao albumDao();

    public abstract BookmarkDao bookmarkDao();

    public abstract DetailAlbumDao detailAlbumDao();

    public abstract HistoryDao historyDao();

    public abstract ImageDao imageDao();

    public abstract TrendingDao trendingDao();

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // Deletes run in array order. If any DELETE throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the earlier deletes as well.
            for (String table : TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
