/*
 * Maps Slide objects to rows of tableTrendingModel and back. The constructor builds two reusable
 * statements, an insert adapter and an unconditional delete, which insertAll and deleteAll each
 * run inside a transaction. getAll wraps a pooled select in LiveData driven by Room's invalidation
 * tracker, so observers see the table's current rows after every write. Refreshing the cache means
 * deleteAll followed by insertAll, and since each commits separately an observer can briefly
 * receive an empty list between them.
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

import album.Slide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for tableTrendingModel. It uses the same column layout as imageTableModel but without
 * album filtering.
 */
public final class TrendingDaoImpl implements TrendingDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Slide> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public TrendingDaoImpl(RoomDatabase database) {
    this.database = database;
    // Created once; its statement is compiled on first use and reused by later insertAll calls.
    this.insertionAdapter = new EntityInsertionAdapter<Slide>(database) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that clashes with a uniqueness or primary-key constraint,
        // so stored slides are never overwritten.
        return "INSERT OR IGNORE INTO `tableTrendingModel` (`index_id`,`link_thumb`,`source`,`id_album`,`description`,`title`,`link_bin`,`id_image`,`count_view`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Slide value) {
        // Bind indexes are 1-based and follow the insert column order; getAll reads the same
        // columns back into the same fields.
        statement.bindLong(1, value.getIndexId());
        // bindString does not accept null, so nullable strings are bound with bindNull.
        if (value.getThumbnailLink() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getThumbnailLink());
        }
        if (value.getSource() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSource());
        }
        if (value.getAlbumId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getAlbumId());
        }
        if (value.getDescription() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getDescription());
        }
        if (value.getTitle() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getTitle());
        }
        if (value.getBinLink() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getBinLink());
        }
        if (value.getImageId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getImageId());
        }
        // The view count goes last, at index 9; adding a column means changing the SQL, this bind
        // and the reader in getAll together.
        statement.bindLong(9, value.getViewCount());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // There is no WHERE clause, so every trending row is removed.
        _sql.append("DELETE FROM tableTrendingModel");
        return _sql.toString();
      }
    };
  }

  /**
   * Empty because every column maps to a String or an int without conversion.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<Slide>> getAll() {
    // Without ORDER BY, the row order is unspecified even though index_id is stored.
    final String _sql = "select * from tableTrendingModel";
    // Taken from Room's shared query pool and held for as long as the LiveData lives.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // call() re-runs whenever tableTrendingModel changes, so both insertAll and deleteAll push a
    // new list to observers.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableTrendingModel"}, false, new Callable<List<Slide>>() {
      @Override
      public List<Slide> call() {
        // Runs without a cancellation signal and without copying the cursor into memory first, so
        // rows are read while the cursor stays open.
        final Cursor _cursor = DBUtil.query(TrendingDaoImpl.this.database, _statement, false, null);
        try {
          // Each index is looked up by name, so select * survives column reordering; a missing
          // column throws IllegalArgumentException and that refresh fails.
          final int _cursorIndexOfIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_album");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBinLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_bin");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_image");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_view");
          // Sized from the row count; an empty table gives an empty list, never null.
          final List<Slide> _result = new ArrayList<Slide>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Slide _item = new Slide();
            // getInt turns a NULL index_id or count_view into 0.
            _item.setIndexId(_cursor.getInt(_cursorIndexOfIndexId));
            // A NULL column is restored as a null field, matching the bindNull used when writing.
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _item.setThumbnailLink(null);
            } else {
              _item.setThumbnailLink(_cursor.getString(_cursorIndexOfThumbnailLink));
            }
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _item.setSource(null);
            } else {
              _item.setSource(_cursor.getString(_cursorIndexOfSource));
            }
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _item.setAlbumId(null);
            } else {
              _item.setAlbumId(_cursor.getString(_cursorIndexOfAlbumId));
            }
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.setDescription(null);
            } else {
              _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.setTitle(null);
            } else {
              _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            }
            if (_cursor.isNull(_cursorIndexOfBinLink)) {
              _item.setBinLink(null);
            } else {
              _item.setBinLink(_cursor.getString(_cursorIndexOfBinLink));
            }
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _item.setImageId(null);
            } else {
              _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
            }
            _item.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup or read throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this Callable is garbage collected, which follows
        // the LiveData becoming unreachable; until then every refresh reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<Slide> list) {
    // Throws if called inside a suspending Room transaction, where this blocking one is not
    // allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    // The finally block runs even if insertion throws, so endTransaction() is always reached.
    try {
      // One transaction per call: either all non-clashing slides are written or, if an exception
      // escapes, none are.
      this.insertionAdapter.insert(list);
      // Skipped when insert throws, so endTransaction then rolls the batch back instead of
      // committing it.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    // The finally block releases the shared statement even when the delete throws, keeping it
    // reusable.
    try {
      // The deleted row count this returns is not used.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // Commit or rollback finishes before the statement goes back for reuse.
      this.database.endTransaction();
      this.deleteAdapter.release(_stmt);
    }
  }
}
