/*
 * Room data-access code for tableHistoryModel, holding HistoryEntry records. insert adds one entry
 * through a conflict-ignoring statement, and deleteAll empties the table through a reusable
 * DELETE; each runs in its own transaction. getAll returns LiveData whose callable reads every row
 * back into HistoryEntry objects and re-runs when Room reports a write to the table.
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

import album.HistoryEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for tableHistoryModel. HistoryEntry fields sit in columns named like the photo tables: for
 * example, name goes in link_thumb and pageCount goes in is_image_of_album.
 */
public final class HistoryDaoImpl implements HistoryDao {
  /**
   * Supplies transactions, statement compilation and the invalidation tracker that the LiveData
   * from getAll listens on.
   */
  private final RoomDatabase database;

  /**
   * Maps one HistoryEntry onto ten placeholders; bind indexes 1 to 10 follow the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter<HistoryEntry> insertionAdapter;

  /**
   * Shared DELETE with no parameters, acquired and released around each deleteAll call.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public HistoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<HistoryEntry>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE: an entry that breaks a table constraint, such as a duplicate key, is dropped
        // without error. Inserting it again therefore leaves the stored row's values unchanged.
        return "INSERT OR IGNORE INTO `tableHistoryModel` (`index_id`,`link_thumb`,`source`,`id_album`,`description`,`title`,`link_bin`,`id_image`,`count_view`,`is_image_of_album`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryEntry value) {
        // index_id comes from getIndex; each text field binds NULL when absent because bindString
        // rejects null.
        statement.bindLong(1, value.getIndex());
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
        // The author is written to the title column, and getAll reads title back into setAuthor.
        if (value.getAuthor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getAuthor());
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
        statement.bindLong(9, value.getViewCount());
        statement.bindLong(10, value.getPageCount());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // No WHERE clause, so every history row is removed.
        _sql.append("DELETE FROM tableHistoryModel");
        return _sql.toString();
      }
    };
  }

  /**
   * Empty: every column is a plain number or String, so no converter is required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<HistoryEntry>> getAll() {
    final String _sql = "select * from tableHistoryModel";
    // No placeholders to bind, so this one query object serves unchanged for every re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs call() after writes to tableHistoryModel, such as insert or deleteAll here,
    // while the LiveData is observed. After deleteAll, observers get an empty list.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableHistoryModel"}, false, new Callable<List<HistoryEntry>>() {
      @Override
      public List<HistoryEntry> call() {
        final Cursor _cursor = DBUtil.query(HistoryDaoImpl.this.database, _statement, false, null);
        try {
          // Looked up by name once per run; a missing column throws rather than reading another
          // field.
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_album");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBinLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_bin");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_image");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_view");
          final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "is_image_of_album");
          // Presized from the row count; an empty table yields an empty list.
          final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryEntry _item = new HistoryEntry();
            _item.setIndex(_cursor.getInt(_cursorIndexOfIndex));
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
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _item.setAuthor(null);
            } else {
              _item.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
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
            _item.setPageCount(_cursor.getInt(_cursorIndexOfPageCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, even when a lookup or setter throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released to Room's pool only when the callable is garbage-collected, since re-runs reuse
        // it.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(HistoryEntry model) {
    // Rejects the call from inside a Room suspending transaction, where blocking calls are not
    // allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    // The finally block runs even if the insert throws, so endTransaction() is always reached.
    try {
      // One entity only; a constraint conflict is ignored, so the transaction commits with no row
      // added.
      this.insertionAdapter.insert(model);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released in finally after
    // endTransaction, so it returns to Room even when the delete throws.
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    this.database.beginTransaction();
    try {
      // On an empty table this succeeds and changes nothing.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(_stmt);
    }
  }
}
