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
  private final RoomDatabase database;

  private final EntityInsertionAdapter<HistoryEntry> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public HistoryDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<HistoryEntry>(database) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE skips a row that clashes with a stored one, so inserting a document
        // that is already present does not refresh its fields.
        return "INSERT OR IGNORE INTO `tableHistoryModel` (`index_id`,`link_thumb`,`source`,`id_album`,`description`,`title`,`link_bin`,`id_image`,`count_view`,`is_image_of_album`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HistoryEntry value) {
        // Each bind index maps one field to one column of the SQL above. getAll must read each
        // column back into the same field, or values land in the wrong property.
        statement.bindLong(1, value.getIndex());
        // bindString does not accept null, so each nullable string is bound with bindNull instead.
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getUrl());
        }
        if (value.getCover() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCover());
        }
        if (value.getSummary() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getSummary());
        }
        if (value.getAuthor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getAuthor());
        }
        if (value.getCategory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCategory());
        }
        if (value.getTag() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTag());
        }
        statement.bindLong(9, value.getViewCount());
        statement.bindLong(10, value.getPageCount());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // There is no WHERE clause, so this clears every history row.
        _sql.append("DELETE FROM tableHistoryModel");
        return _sql.toString();
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<HistoryEntry>> getAll() {
    // Without ORDER BY, SQL leaves the row order unspecified. Callers that need an order must sort
    // the list themselves.
    final String _sql = "select * from tableHistoryModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // call() runs again when tableHistoryModel changes, so both insert and deleteAll push a fresh
    // list to observers.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableHistoryModel"}, false, new Callable<List<HistoryEntry>>() {
      @Override
      public List<HistoryEntry> call() {
        final Cursor _cursor = DBUtil.query(HistoryDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          // link_thumb holds name, mirroring bind index 2; the same shifted mapping applies to
          // each column read below.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "id_album");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "link_bin");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "id_image");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_view");
          final int _cursorIndexOfPageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "is_image_of_album");
          // With no rows stored this returns an empty list, not null.
          final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final HistoryEntry _item = new HistoryEntry();
            _item.setIndex(_cursor.getInt(_cursorIndexOfIndex));
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.setName(null);
            } else {
              _item.setName(_cursor.getString(_cursorIndexOfName));
            }
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _item.setUrl(null);
            } else {
              _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
            }
            if (_cursor.isNull(_cursorIndexOfCover)) {
              _item.setCover(null);
            } else {
              _item.setCover(_cursor.getString(_cursorIndexOfCover));
            }
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _item.setSummary(null);
            } else {
              _item.setSummary(_cursor.getString(_cursorIndexOfSummary));
            }
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _item.setAuthor(null);
            } else {
              _item.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
            }
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _item.setCategory(null);
            } else {
              _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
            }
            if (_cursor.isNull(_cursorIndexOfTag)) {
              _item.setTag(null);
            } else {
              _item.setTag(_cursor.getString(_cursorIndexOfTag));
            }
            _item.setViewCount(_cursor.getInt(_cursorIndexOfViewCount));
            _item.setPageCount(_cursor.getInt(_cursorIndexOfPageCount));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insert(HistoryEntry model) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    // The finally block runs even if the insert throws, so endTransaction() is always reached.
    try {
      this.insertionAdapter.insert(model);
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
    // The finally block releases the shared statement even when the delete throws.
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(_stmt);
    }
  }
}
