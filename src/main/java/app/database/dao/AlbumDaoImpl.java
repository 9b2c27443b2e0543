/*
 * Maps Album objects to rows of tableAlbumTableModel and back. Writes go through two statements
 * built once in the constructor, an INSERT OR IGNORE for a list of albums and an unconditional
 * DELETE, and each runs inside its own transaction. Reads build a RoomSQLiteQuery and hand it to
 * observe(), which wraps it in LiveData tied to the table's invalidation tracker. Every insert or
 * delete therefore makes active observers re-run their query and receive a fresh list ordered by
 * index_id.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import album.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for tableAlbumTableModel, the cached albums keyed by id_album.
 */
public final class AlbumDaoImpl implements AlbumDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Album> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public AlbumDaoImpl(RoomDatabase database) {
    this.database = database;
    // Built once and reused by every insertAll; its column list and bind indexes 1 to 12 must stay
    // in the same order.
    this.insertionAdapter = new EntityInsertionAdapter<Album>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE drops any album whose row clashes with a key or unique constraint, so
        // inserting a known album again keeps the stored row and does not refresh its counts or
        // flags; call deleteAll first to replace the cache.
        return "INSERT OR IGNORE INTO `tableAlbumTableModel` (`title`,`tag`,`description`,`link_thumb`,`index_id`,`id_album`,`id_type`,`count_view`,`total_img`,`is_vip`,`is_hide`,`is_first`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Album value) {
        // Each null string is written as SQL NULL, which the reader in observe turns back into a
        // null field, so strings round-trip with their nulls intact.
        if (value.getTitle() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getTitle());
        }
        if (value.getTag() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTag());
        }
        if (value.getDescription() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getDescription());
        }
        if (value.getThumbnailLink() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getThumbnailLink());
        }
        // getPosition is stored in index_id, the column both queries sort by, so it decides list
        // order.
        statement.bindLong(5, value.getPosition());
        if (value.getAlbumId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getAlbumId());
        }
        if (value.getIdType() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getIdType());
        }
        statement.bindLong(8, value.getViewCount());
        statement.bindLong(9, value.getTotalImages());
        // The three flags are plain integers written with bindLong and read with getInt, so any
        // int value round-trips, not only 0 and 1.
        statement.bindLong(10, value.getVipFlag());
        statement.bindLong(11, value.getHiddenFlag());
        statement.bindLong(12, value.getFirstFlag());
      }
    };
    // No WHERE clause, so every cached album is removed; the statement is shared, which is why
    // deleteAll acquires and releases it around each use.
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM tableAlbumTableModel";
      }
    };
  }

  /**
   * Empty because every column is a String or an int and needs no converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<Album>> getAll() {
    // Ascending index_id: an album at position 0 comes before one at 5, and albums with equal
    // positions come in no fixed order.
    final String _sql = "select * from tableAlbumTableModel order by index_id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return observe(_statement);
  }

  @Override
  public LiveData<List<Album>> getByTag(String tag) {
    // The argument sits between two % wildcards, so the tag cat matches stored tags such as cat,
    // wildcat or cats; SQLite's LIKE ignores ASCII case, and a % or _ inside the argument also
    // acts as a wildcard.
    final String _sql = "select * from tableAlbumTableModel where tag like '%' || ? || '%' order by index_id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // With a null tag the concatenation becomes NULL, LIKE yields NULL, and no row matches.
    if (tag == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, tag);
    }
    return observe(_statement);
  }

  /** The albums a query selects, read again whenever the table changes. */
  private LiveData<List<Album>> observe(final RoomSQLiteQuery _statement) {
    // The false argument means the query is not run inside a transaction; Room re-runs the
    // Callable off the main thread each time the table is invalidated while the LiveData has
    // active observers.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableAlbumTableModel"}, false, new Callable<List<Album>>() {
      @Override
      public List<Album> call() {
        final Cursor _cursor = DBUtil.query(AlbumDaoImpl.this.database, _statement, false, null);
        try {
          // Indexes are looked up by name on every run, so select * still works if columns change
          // order; a missing column throws IllegalArgumentException and that refresh fails.
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_album");
          final int _cursorIndexOfIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "id_type");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_view");
          final int _cursorIndexOfTotalImages = CursorUtil.getColumnIndexOrThrow(_cursor, "total_img");
          final int _cursorIndexOfVipFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "is_vip");
          final int _cursorIndexOfHiddenFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hide");
          final int _cursorIndexOfFirstFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "is_first");
          // With no matching rows the loop never runs and observers receive an empty list.
          final List<Album> _result = new ArrayList<Album>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Album _item = new Album();
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.setTitle(null);
            } else {
              _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            }
            if (_cursor.isNull(_cursorIndexOfTag)) {
              _item.setTag(null);
            } else {
              _item.setTag(_cursor.getString(_cursorIndexOfTag));
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.setDescription(null);
            } else {
              _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _item.setThumbnailLink(null);
            } else {
              _item.setThumbnailLink(_cursor.getString(_cursorIndexOfThumbnailLink));
            }
            // getInt gives 0 for a NULL integer column, so a missing position, count or flag reads
            // back as 0.
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _item.setAlbumId(null);
            } else {
              _item.setAlbumId(_cursor.getString(_cursorIndexOfAlbumId));
            }
            if (_cursor.isNull(_cursorIndexOfIdType)) {
              _item.setIdType(null);
            } else {
              _item.setIdType(_cursor.getString(_cursorIndexOfIdType));
            }
            _item.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
            _item.setTotalImages(_cursor.getInt(_cursorIndexOfTotalImages));
            _item.setVipFlag(_cursor.getInt(_cursorIndexOfVipFlag));
            _item.setHiddenFlag(_cursor.getInt(_cursorIndexOfHiddenFlag));
            _item.setFirstFlag(_cursor.getInt(_cursorIndexOfFirstFlag));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only once this Callable is garbage collected, because every
        // refresh reruns the same statement.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<Album> list) {
    // Fails fast when called inside a suspending Room transaction, where this blocking transaction
    // is not allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // All albums go in one transaction: if a bind or insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every row of this call, while rows skipped by OR
      // IGNORE do not abort it.
      this.insertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(_stmt);
    }
  }
}
