/*
 * A Room database subclass for six tables. Each DAO getter builds its Impl on first use and passes
 * this database to it. createOpenHelper() wraps a RoomOpenHelper.Delegate that creates, drops and
 * validates the tables, and getRequiredTypeConverters() maps each DAO interface to its converters.
 * The open helper comes from config's factory and calls back into the delegate as the file is
 * created, migrated or opened. onOpen() stores the database in mDatabase and starts the
 * invalidation tracker, whose table list comes from createInvalidationTracker(). The six getters
 * also share this object as their lock.
 */
package com.ralrenia.miband5.data.room_sqlite;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.AlbumDao;
import app.database.dao.AlbumDaoImpl;
import app.database.dao.BookmarkDao;
import app.database.dao.BookmarkDaoImpl;
import app.database.dao.DetailAlbumDao;
import app.database.dao.DetailAlbumDaoImpl;
import app.database.dao.HistoryDao;
import app.database.dao.HistoryDaoImpl;
import app.database.dao.ImageDao;
import app.database.dao.ImageDaoImpl;
import app.database.dao.TrendingDao;
import app.database.dao.TrendingDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation holding six lazily created DAOs. Four places must name the same six
 * tables: the list in createInvalidationTracker(), the CREATE statements in createAllTables(), the DROP
 * list in dropAllTables() and the checks in
 * the validation method. A table missing from any of them is left out of tracking, dropping or
 * validation.
 */
public final class MyRoomDatabase_Impl extends MyRoomDatabase {
  /**
   * volatile lets the unlocked read in historyDao() see a fully built HistoryDaoImpl once another
   * thread has stored it inside the synchronized block. The other five DAO fields rely on the same
   * rule.
   */
  private volatile HistoryDao historyDao;

  private volatile DetailAlbumDao detailAlbumDao;

  private volatile BookmarkDao bookmarkDao;

  private volatile AlbumDao albumDao;

  private volatile ImageDao imageDao;

  private volatile TrendingDao trendingDao;

  /**
   * Double-checked creation. The unlocked check is the fast path after the first call. The second
   * check under the lock stops two threads that both saw null from building two AlbumDaoImpl
   * objects, so every caller gets the same instance.
   */
  @Override
  public AlbumDao albumDao() {
    if (albumDao != null) {
      return albumDao;
    } else {
      synchronized(this) {
        if(albumDao == null) {
          albumDao = new AlbumDaoImpl(this);
        }
        // Returning inside the lock hands back whichever instance was stored, whether this thread
        // built it or another one did.
        return albumDao;
      }
    }
  }

  /**
   * Same double-checked pattern as albumDao(). It locks on this database object, which all six
   * getters share, so one getter's first call can briefly wait on another's.
   */
  @Override
  public BookmarkDao bookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }

  /**
   * Builds DetailAlbumDaoImpl lazily in the same way. The first call from any thread creates it,
   * and later calls return the stored field without locking.
   */
  @Override
  public DetailAlbumDao detailAlbumDao() {
    if (detailAlbumDao != null) {
      return detailAlbumDao;
    } else {
      synchronized(this) {
        if(detailAlbumDao == null) {
          detailAlbumDao = new DetailAlbumDaoImpl(this);
        }
        return detailAlbumDao;
      }
    }
  }

  /**
   * HistoryDaoImpl is created on the first call under the shared lock and reused afterwards.
   */
  @Override
  public HistoryDao historyDao() {
    if (historyDao != null) {
      return historyDao;
    } else {
      synchronized(this) {
        if(historyDao == null) {
          historyDao = new HistoryDaoImpl(this);
        }
        return historyDao;
      }
    }
  }

  /**
   * ImageDaoImpl follows the same pattern. Its constructor receives this database, like the other
   * five Impl classes.
   */
  @Override
  public ImageDao imageDao() {
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          imageDao = new ImageDaoImpl(this);
        }
        return imageDao;
      }
    }
  }

  /**
   * TrendingDaoImpl uses the same once-only creation.
   */
  @Override
  public TrendingDao trendingDao() {
    if (trendingDao != null) {
      return trendingDao;
    } else {
      synchronized(this) {
        if(trendingDao == null) {
          trendingDao = new TrendingDaoImpl(this);
        }
        return trendingDao;
      }
    }
  }

  /**
   * Both maps are empty because none of the CREATE statements defines an FTS table or a view. The
   * six names passed after them are the only tables whose writes the tracker reports, so LiveData
   * from the DAOs refreshes after changes to these tables alone.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tableTrendingModel","imageTableModel","tableAlbumTableModel","tableBookmarkModel","tableHistoryModel","detailAlbumTableModel");
  }

  /**
   * Builds the open helper. The Delegate is constructed with schema version 1 and handed two
   * hashes. The first hash equals the identity_hash that createAllTables() writes into room_master_table.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) sets the schema version to 1. The open helper compares it with the version
    // stored in the file to choose between creating, migrating or simply opening it.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every CREATE uses IF NOT EXISTS, so running createAllTables() against a file that already has a table
        // keeps that table and its rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableTrendingModel` (`index_id` INTEGER NOT NULL, `link_thumb` TEXT, `source` TEXT, `id_album` TEXT, `description` TEXT, `title` TEXT, `link_bin` TEXT, `id_image` TEXT NOT NULL, `count_view` INTEGER NOT NULL, PRIMARY KEY(`id_image`))");
        // Same nine columns, types and id_image key as tableTrendingModel; only the name differs.
        // Each table is still validated separately below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `imageTableModel` (`index_id` INTEGER NOT NULL, `link_thumb` TEXT, `source` TEXT, `id_album` TEXT, `description` TEXT, `title` TEXT, `link_bin` TEXT, `id_image` TEXT NOT NULL, `count_view` INTEGER NOT NULL, PRIMARY KEY(`id_image`))");
        // Keyed on id_album alone, so two albums with the same id_album cannot both be stored. The
        // INTEGER NOT NULL flag columns need a value in every row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableAlbumTableModel` (`title` TEXT, `tag` TEXT, `description` TEXT, `link_thumb` TEXT, `index_id` INTEGER NOT NULL, `id_album` TEXT NOT NULL, `id_type` TEXT, `count_view` INTEGER NOT NULL, `total_img` INTEGER NOT NULL, `is_vip` INTEGER NOT NULL, `is_hide` INTEGER NOT NULL, `is_first` INTEGER NOT NULL, PRIMARY KEY(`id_album`))");
        // id_bookmark is the key and id_user may be null, so bookmarks of different users share
        // one key space.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableBookmarkModel` (`id_user` TEXT, `index_id` INTEGER NOT NULL, `id_bookmark` TEXT NOT NULL, `id_image` TEXT, `link_thumb` TEXT, `link_bin` TEXT, PRIMARY KEY(`id_bookmark`))");
        // The trending columns plus is_image_of_album, with id_image as the only key, so there is
        // one row per image id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tableHistoryModel` (`index_id` INTEGER NOT NULL, `link_thumb` TEXT, `source` TEXT, `id_album` TEXT, `description` TEXT, `title` TEXT, `link_bin` TEXT, `id_image` TEXT NOT NULL, `count_view` INTEGER NOT NULL, `is_image_of_album` INTEGER NOT NULL, PRIMARY KEY(`id_image`))");
        // Composite key (id_album, id_image). The same image may sit under two albums, for example
        // (a1, img7) and (a2, img7), but a second (a1, img7) collides with the first whatever its
        // index_page.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `detailAlbumTableModel` (`index_id` INTEGER NOT NULL, `link_thumb` TEXT, `source` TEXT, `id_album` TEXT NOT NULL, `description` TEXT, `title` TEXT, `link_bin` TEXT, `id_image` TEXT NOT NULL, `count_view` INTEGER NOT NULL, `index_page` INTEGER NOT NULL, PRIMARY KEY(`id_album`, `id_image`))");
        // room_master_table keeps a single row under id 42. INSERT OR REPLACE overwrites that row
        // instead of adding another when createAllTables() runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '724e1624efb49f07401a37a5ec1c7be5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops all six tables, then passes _db to onDestructiveMigration on every callback. The loop is
        // skipped when there are none.
        _db.execSQL("DROP TABLE IF EXISTS `tableTrendingModel`");
        _db.execSQL("DROP TABLE IF EXISTS `imageTableModel`");
        _db.execSQL("DROP TABLE IF EXISTS `tableAlbumTableModel`");
        _db.execSQL("DROP TABLE IF EXISTS `tableBookmarkModel`");
        _db.execSQL("DROP TABLE IF EXISTS `tableHistoryModel`");
        // detailAlbumTableModel is dropped last. No table declares a foreign key, so the drop
        // order has no dependencies to respect.
        _db.execSQL("DROP TABLE IF EXISTS `detailAlbumTableModel`");
        if (MyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes _db to onCreate on every callback; nothing happens when there are none.
        if (MyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // _db is stored in mDatabase before the tracker and the callbacks are called, so all of them
        // work with the same handle.
        MyRoomDatabase_Impl.this.mDatabase = _db;
        // Starting the tracker before the callbacks means tracking of the six tables named in
        // createInvalidationTracker() is already in place when any callback's onOpen runs.
        MyRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MyRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Left empty, so migrations end with no further steps from this delegate.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migrations run. None of the six CREATE
        // statements here defines an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks each table as declared here against what TableInfo.read finds in _db, in the order the
      // tables are listed. The first mismatch returns false with an Expected/Found message naming
      // the table and its model class, and later tables are not checked. Only when all six match
      // is the result true.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes the name, type, notNull, primary key position, default value and
        // created-from marker. Position 0 means the column is outside the key, and 1 or 2 gives
        // its place in the key, so id_image below with 1 matches PRIMARY KEY(`id_image`). Each
        // map's initial capacity is its column count, here 9.
        final HashMap<String, TableInfo.Column> _columnsTableTrendingModel = new HashMap<String, TableInfo.Column>(9);
        _columnsTableTrendingModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        _columnsTableTrendingModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsTableTrendingModel.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsTableTrendingModel.put("id_album", new TableInfo.Column("id_album", "TEXT", false, 0, null, 1));
        _columnsTableTrendingModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTableTrendingModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTableTrendingModel.put("link_bin", new TableInfo.Column("link_bin", "TEXT", false, 0, null, 1));
        // id_image is the only required TEXT column in this table, which matches its NOT NULL
        // primary key.
        _columnsTableTrendingModel.put("id_image", new TableInfo.Column("id_image", "TEXT", true, 1, null, 1));
        _columnsTableTrendingModel.put("count_view", new TableInfo.Column("count_view", "INTEGER", true, 0, null, 1));
        // The empty foreign-key and index sets match the declared tables, which have neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableTrendingModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableTrendingModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableTrendingModel = new TableInfo("tableTrendingModel", _columnsTableTrendingModel, _foreignKeysTableTrendingModel, _indicesTableTrendingModel);
        // TableInfo.read pulls the actual columns, keys and indices from the file, so a table that
        // is missing or has a changed column shows up as a mismatch here.
        final TableInfo _existingTableTrendingModel = TableInfo.read(_db, "tableTrendingModel");
        // equals compares the table name, the column map, the foreign keys and the indices.
        if (! _infoTableTrendingModel.equals(_existingTableTrendingModel)) {
          // The message embeds the model class name as a literal string, so renaming that class
          // leaves this text stale while the check itself still runs.
          return new RoomOpenHelper.ValidationResult(false, "tableTrendingModel(com.ralrenia.miband5.models.table_room.TrendingTableModel).\n"
                  + " Expected:\n" + _infoTableTrendingModel + "\n"
                  + " Found:\n" + _existingTableTrendingModel);
        }
        // Same nine columns as tableTrendingModel. A change to one table's CREATE statement must
        // be mirrored in that table's own block here.
        final HashMap<String, TableInfo.Column> _columnsImageTableModel = new HashMap<String, TableInfo.Column>(9);
        _columnsImageTableModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        _columnsImageTableModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("id_album", new TableInfo.Column("id_album", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("link_bin", new TableInfo.Column("link_bin", "TEXT", false, 0, null, 1));
        _columnsImageTableModel.put("id_image", new TableInfo.Column("id_image", "TEXT", true, 1, null, 1));
        _columnsImageTableModel.put("count_view", new TableInfo.Column("count_view", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImageTableModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImageTableModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImageTableModel = new TableInfo("imageTableModel", _columnsImageTableModel, _foreignKeysImageTableModel, _indicesImageTableModel);
        final TableInfo _existingImageTableModel = TableInfo.read(_db, "imageTableModel");
        if (! _infoImageTableModel.equals(_existingImageTableModel)) {
          return new RoomOpenHelper.ValidationResult(false, "imageTableModel(com.ralrenia.miband5.models.table_room.ImageTableModel).\n"
                  + " Expected:\n" + _infoImageTableModel + "\n"
                  + " Found:\n" + _existingImageTableModel);
        }
        // Twelve columns, with id_album as the only key column and is_vip, is_hide and is_first
        // all required INTEGERs.
        final HashMap<String, TableInfo.Column> _columnsTableAlbumTableModel = new HashMap<String, TableInfo.Column>(12);
        _columnsTableAlbumTableModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTableAlbumTableModel.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsTableAlbumTableModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTableAlbumTableModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsTableAlbumTableModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        // notNull true with position 1 matches `id_album` TEXT NOT NULL together with PRIMARY
        // KEY(`id_album`) in the CREATE statement.
        _columnsTableAlbumTableModel.put("id_album", new TableInfo.Column("id_album", "TEXT", true, 1, null, 1));
        _columnsTableAlbumTableModel.put("id_type", new TableInfo.Column("id_type", "TEXT", false, 0, null, 1));
        _columnsTableAlbumTableModel.put("count_view", new TableInfo.Column("count_view", "INTEGER", true, 0, null, 1));
        _columnsTableAlbumTableModel.put("total_img", new TableInfo.Column("total_img", "INTEGER", true, 0, null, 1));
        _columnsTableAlbumTableModel.put("is_vip", new TableInfo.Column("is_vip", "INTEGER", true, 0, null, 1));
        _columnsTableAlbumTableModel.put("is_hide", new TableInfo.Column("is_hide", "INTEGER", true, 0, null, 1));
        _columnsTableAlbumTableModel.put("is_first", new TableInfo.Column("is_first", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableAlbumTableModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableAlbumTableModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableAlbumTableModel = new TableInfo("tableAlbumTableModel", _columnsTableAlbumTableModel, _foreignKeysTableAlbumTableModel, _indicesTableAlbumTableModel);
        final TableInfo _existingTableAlbumTableModel = TableInfo.read(_db, "tableAlbumTableModel");
        if (! _infoTableAlbumTableModel.equals(_existingTableAlbumTableModel)) {
          return new RoomOpenHelper.ValidationResult(false, "tableAlbumTableModel(com.ralrenia.miband5.models.table_room.AlbumTableModel).\n"
                  + " Expected:\n" + _infoTableAlbumTableModel + "\n"
                  + " Found:\n" + _existingTableAlbumTableModel);
        }
        // Six columns; only index_id and id_bookmark are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTableBookmarkModel = new HashMap<String, TableInfo.Column>(6);
        _columnsTableBookmarkModel.put("id_user", new TableInfo.Column("id_user", "TEXT", false, 0, null, 1));
        _columnsTableBookmarkModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        _columnsTableBookmarkModel.put("id_bookmark", new TableInfo.Column("id_bookmark", "TEXT", true, 1, null, 1));
        _columnsTableBookmarkModel.put("id_image", new TableInfo.Column("id_image", "TEXT", false, 0, null, 1));
        _columnsTableBookmarkModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsTableBookmarkModel.put("link_bin", new TableInfo.Column("link_bin", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableBookmarkModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableBookmarkModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableBookmarkModel = new TableInfo("tableBookmarkModel", _columnsTableBookmarkModel, _foreignKeysTableBookmarkModel, _indicesTableBookmarkModel);
        final TableInfo _existingTableBookmarkModel = TableInfo.read(_db, "tableBookmarkModel");
        if (! _infoTableBookmarkModel.equals(_existingTableBookmarkModel)) {
          return new RoomOpenHelper.ValidationResult(false, "tableBookmarkModel(com.ralrenia.miband5.models.table_room.BookmarkTableModel).\n"
                  + " Expected:\n" + _infoTableBookmarkModel + "\n"
                  + " Found:\n" + _existingTableBookmarkModel);
        }
        // Ten columns: the nine shared with the trending table plus is_image_of_album.
        final HashMap<String, TableInfo.Column> _columnsTableHistoryModel = new HashMap<String, TableInfo.Column>(10);
        _columnsTableHistoryModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        _columnsTableHistoryModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("id_album", new TableInfo.Column("id_album", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("link_bin", new TableInfo.Column("link_bin", "TEXT", false, 0, null, 1));
        _columnsTableHistoryModel.put("id_image", new TableInfo.Column("id_image", "TEXT", true, 1, null, 1));
        _columnsTableHistoryModel.put("count_view", new TableInfo.Column("count_view", "INTEGER", true, 0, null, 1));
        // This column is what separates the history check from the trending one. Leaving it out of
        // either the CREATE statement or this map makes validation fail.
        _columnsTableHistoryModel.put("is_image_of_album", new TableInfo.Column("is_image_of_album", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableHistoryModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableHistoryModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableHistoryModel = new TableInfo("tableHistoryModel", _columnsTableHistoryModel, _foreignKeysTableHistoryModel, _indicesTableHistoryModel);
        final TableInfo _existingTableHistoryModel = TableInfo.read(_db, "tableHistoryModel");
        if (! _infoTableHistoryModel.equals(_existingTableHistoryModel)) {
          return new RoomOpenHelper.ValidationResult(false, "tableHistoryModel(com.ralrenia.miband5.models.table_room.HistoryTableModel).\n"
                  + " Expected:\n" + _infoTableHistoryModel + "\n"
                  + " Found:\n" + _existingTableHistoryModel);
        }
        // Ten columns; detailAlbumTableModel is the only table with two key columns.
        final HashMap<String, TableInfo.Column> _columnsDetailAlbumTableModel = new HashMap<String, TableInfo.Column>(10);
        _columnsDetailAlbumTableModel.put("index_id", new TableInfo.Column("index_id", "INTEGER", true, 0, null, 1));
        _columnsDetailAlbumTableModel.put("link_thumb", new TableInfo.Column("link_thumb", "TEXT", false, 0, null, 1));
        _columnsDetailAlbumTableModel.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        // Key position 1 here and 2 on id_image mirror the column order in PRIMARY KEY(`id_album`,
        // `id_image`).
        _columnsDetailAlbumTableModel.put("id_album", new TableInfo.Column("id_album", "TEXT", true, 1, null, 1));
        _columnsDetailAlbumTableModel.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsDetailAlbumTableModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsDetailAlbumTableModel.put("link_bin", new TableInfo.Column("link_bin", "TEXT", false, 0, null, 1));
        _columnsDetailAlbumTableModel.put("id_image", new TableInfo.Column("id_image", "TEXT", true, 2, null, 1));
        _columnsDetailAlbumTableModel.put("count_view", new TableInfo.Column("count_view", "INTEGER", true, 0, null, 1));
        _columnsDetailAlbumTableModel.put("index_page", new TableInfo.Column("index_page", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDetailAlbumTableModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDetailAlbumTableModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDetailAlbumTableModel = new TableInfo("detailAlbumTableModel", _columnsDetailAlbumTableModel, _foreignKeysDetailAlbumTableModel, _indicesDetailAlbumTableModel);
        final TableInfo _existingDetailAlbumTableModel = TableInfo.read(_db, "detailAlbumTableModel");
        if (! _infoDetailAlbumTableModel.equals(_existingDetailAlbumTableModel)) {
          return new RoomOpenHelper.ValidationResult(false, "detailAlbumTableModel(com.ralrenia.miband5.models.table_room.DetailAlbumTableModel).\n"
                  + " Expected:\n" + _infoDetailAlbumTableModel + "\n"
                  + " Found:\n" + _existingDetailAlbumTableModel);
        }
        // Reached only after all six checks pass. A true result carries a null message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "724e1624efb49f07401a37a5ec1c7be5", "02b42a0730b52dcc61b107a46b764105");
    // _openCallback goes in through callback(...), so the delegate methods above are the ones the
    // resulting helper calls back.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // Nothing is opened yet. The returned helper runs the delegate's hooks when the database is
    // first opened through it.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /**
   * Maps each of the six DAO interfaces to the converter classes its Impl reports, keyed by the
   * interface rather than by the Impl class.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A plain HashMap with default capacity. The order of the puts does not matter for a map keyed
    // by class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrendingDao.class, TrendingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ImageDao.class, ImageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AlbumDao.class, AlbumDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HistoryDao.class, HistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DetailAlbumDao.class, DetailAlbumDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
