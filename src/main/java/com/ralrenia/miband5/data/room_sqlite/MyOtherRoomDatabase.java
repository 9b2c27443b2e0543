/*
 * Keeps one Room database per process for the more-apps list, opened through the application
 * context as miband5_apps.db, and exposes its single DAO.
 */
package com.ralrenia.miband5.data.room_sqlite;

import android.app.Application;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.database.dao.MoreAppDao;

/**
 * The database of the more-apps list; Room builds MyOtherRoomDatabase_Impl.
 */
public abstract class MyOtherRoomDatabase extends RoomDatabase {
    private static MyOtherRoomDatabase instance;

    public static synchronized MyOtherRoomDatabase getInstance(Application application) {
        if (instance == null) {
            // The builder does not allow main-thread queries, so DAO calls must run on a
            // background thread.
            instance = Room.databaseBuilder(application, MyOtherRoomDatabase.class, "miband5_apps.db").build();
        }
        return instance;
    }

    public abstract MoreAppDao getMoreAppDao();
}
