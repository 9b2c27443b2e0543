/*
 * Backs the more-apps database with one table, tableMoreAppModel. The open helper creates that
 * table on the first open, checks its columns on later opens and stores the identity hash Room
 * compares. The invalidation tracker watches the same table, so observers learn of changes. The
 * DAO is built lazily against this database, and clearAllTables empties the table inside a
 * transaction.
 */
package com.ralrenia.miband5.data.room_sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.MoreAppDao;
import app.database.dao.MoreAppDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation holding the one table of the more-apps list, in the form of
 * MyRoomDatabase_Impl.
 */
public final class MyOtherRoomDatabase_Impl extends MyOtherRoomDatabase {
  /**
   * volatile, so a DAO assigned by one thread is seen fully built by other threads in the unlocked
   * read below.
   */
  private volatile MoreAppDao moreAppDao;

  @Override
  public MoreAppDao getMoreAppDao() {
    if (moreAppDao != null) {
      return moreAppDao;
    } else {
      // The second null check, made under the lock, keeps two threads from each building a DAO.
      synchronized(this) {
        if(moreAppDao == null) {
          moreAppDao = new MoreAppDaoImpl(this);
        }
        return moreAppDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the table has no FTS shadow table and no view depends on it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tableMoreAppModel");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) marks schema version 1; Room compares it with the version stored in the file to
    // decide whether to create, migrate or just open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // package_android is the primary key and may not be null; the other three columns are
        // nullable text, and onValidateSchema below must describe the same shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableMoreAppModel` (`package_android` TEXT NOT NULL, `package_ios` TEXT, `link_image` TEXT, `title_app` TEXT, PRIMARY KEY(`package_android`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the one passed to RoomOpenHelper below, or a later open
        // is treated as a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60b952c5da7ecf6eb90aba9ed484d9a4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tableMoreAppModel`");
        // Runs on a destructive migration: after the table is dropped, each registered callback is
        // told.
        if (MyOtherRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyOtherRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyOtherRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (MyOtherRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyOtherRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyOtherRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts, so the tracker works on this
        // connection; user callbacks run last, on a ready database.
        MyOtherRoomDatabase_Impl.this.mDatabase = _db;
        MyOtherRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MyOtherRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyOtherRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyOtherRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS content-sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTableMoreAppModel = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, type, not-null flag, primary key position and default
        // value. package_android is not null and first in the key; the other columns are nullable
        // and outside the key.
        _columnsTableMoreAppModel.put("package_android", new TableInfo.Column("package_android", "TEXT", true, 1, null, 1));
        _columnsTableMoreAppModel.put("package_ios", new TableInfo.Column("package_ios", "TEXT", false, 0, null, 1));
        _columnsTableMoreAppModel.put("link_image", new TableInfo.Column("link_image", "TEXT", false, 0, null, 1));
        _columnsTableMoreAppModel.put("title_app", new TableInfo.Column("title_app", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableMoreAppModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableMoreAppModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableMoreAppModel = new TableInfo("tableMoreAppModel", _columnsTableMoreAppModel, _foreignKeysTableMoreAppModel, _indicesTableMoreAppModel);
        final TableInfo _existingTableMoreAppModel = TableInfo.read(_db, "tableMoreAppModel");
        // Any difference from the table on disk, in a column, key or index, returns a failed
        // result whose text shows both forms, and the open fails on it.
        if (! _infoTableMoreAppModel.equals(_existingTableMoreAppModel)) {
          return new RoomOpenHelper.ValidationResult(false, "tableMoreAppModel(album.AppInfo).\n"
                  + " Expected:\n" + _infoTableMoreAppModel + "\n"
                  + " Found:\n" + _existingTableMoreAppModel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60b952c5da7ecf6eb90aba9ed484d9a4", "60b952c5da7ecf6eb90aba9ed484d9a4");
    // The helper opens the file named in the configuration and routes create, open and migrate
    // through the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tableMoreAppModel`");
      // If the delete throws, this line is skipped and endTransaction rolls back, so the rows stay
      // in place.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO class to the converter classes it needs, so Room can check that each one was
    // supplied.
    _typeConvertersMap.put(MoreAppDao.class, MoreAppDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
