/*
 * Maps Bookmark objects to rows of tableBookmarkModel and back. The constructor prepares an INSERT
 * OR IGNORE adapter and a reusable DELETE keyed on id_bookmark, and insertAll and deleteById each
 * run one of them in its own transaction. getAll returns LiveData backed by the table's
 * invalidation tracker, so each insert or delete makes active observers re-read the whole table.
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

import album.Bookmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for tableBookmarkModel, the favourites keyed by id_bookmark.
 */
public final class BookmarkDaoImpl implements BookmarkDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Bookmark> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public BookmarkDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // Rows that clash with a key or unique constraint are dropped without error, so
        // bookmarking the same entry twice keeps the first row with its index and links unchanged.
        return "INSERT OR IGNORE INTO `tableBookmarkModel` (`id_user`,`index_id`,`id_bookmark`,`id_image`,`link_thumb`,`link_bin`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark value) {
        if (value.getUserId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserId());
        }
        // getIndex lands in index_id; bind positions 1 to 6 follow the column list above, and
        // getAll reads the same six columns back into the same fields.
        statement.bindLong(2, value.getIndex());
        if (value.getBookmarkId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getBookmarkId());
        }
        if (value.getImageId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getImageId());
        }
        if (value.getThumbnailLink() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getThumbnailLink());
        }
        if (value.getBinLink() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getBinLink());
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The == compares strings exactly; a null id binds NULL, and NULL equals nothing, so
        // deleteById(null) removes no row, not even one whose id_bookmark is NULL.
        return "DELETE FROM tableBookmarkModel where id_bookmark==?";
      }
    };
  }

  /**
   * Empty because every field is a String or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<Bookmark>> getAll() {
    // No ORDER BY, so the list comes in whatever order SQLite returns; sort by getIndex where
    // order matters.
    final String _sql = "select * from tableBookmarkModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Each invalidation of tableBookmarkModel re-runs call() off the main thread and posts the new
    // list to active observers.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableBookmarkModel"}, false, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() {
        final Cursor _cursor = DBUtil.query(BookmarkDaoImpl.this.database, _statement, false, null);
        try {
          // A missing column makes getColumnIndexOrThrow throw, failing the read instead of
          // filling fields from the wrong column.
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_user");
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          final int _cursorIndexOfBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_bookmark");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_image");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfBinLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_bin");
          // An empty table skips the loop and yields an empty list.
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bookmark _item = new Bookmark();
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _item.setUserId(null);
            } else {
              _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
            }
            // A NULL index_id reads back as 0 through getInt.
            _item.setIndex(_cursor.getInt(_cursorIndexOfIndex));
            if (_cursor.isNull(_cursorIndexOfBookmarkId)) {
              _item.setBookmarkId(null);
            } else {
              _item.setBookmarkId(_cursor.getString(_cursorIndexOfBookmarkId));
            }
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _item.setImageId(null);
            } else {
              _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
            }
            if (_cursor.isNull(_cursorIndexOfThumbnailLink)) {
              _item.setThumbnailLink(null);
            } else {
              _item.setThumbnailLink(_cursor.getString(_cursorIndexOfThumbnailLink));
            }
            if (_cursor.isNull(_cursorIndexOfBinLink)) {
              _item.setBinLink(null);
            } else {
              _item.setBinLink(_cursor.getString(_cursorIndexOfBinLink));
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query only once the Callable is collected, since every refresh
        // reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<Bookmark> list) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The whole list commits together; if any insert throws, setTransactionSuccessful is skipped
      // and endTransaction rolls the batch back.
      this.insertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteById(String id) {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is bound afresh on each call, replacing the id left from the previous
    // delete.
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released after the transaction ends, even on failure, so the next deleteById can acquire
      // it.
      this.deleteAdapter.release(_stmt);
    }
  }
}
