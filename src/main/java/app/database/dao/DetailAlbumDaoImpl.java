/*
 * Room data-access code for detailAlbumTableModel, which holds Photo rows filed by album id and
 * page index. The constructor compiles a conflict-ignoring ten-column insert and a delete by album
 * and page. insertAll and deleteByAlbumAndPage each run one of them inside a transaction of their
 * own. loadByAlbumAndPage returns LiveData whose callable re-queries one album page and rebuilds
 * Photo objects in index_id order each time Room reports a write to the table.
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

import album.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DetailAlbumDaoImpl implements DetailAlbumDao {
  private final RoomDatabase database;

  /**
   * Bind indexes 1 to 10 in bind() must follow the column order of createQuery(); changing one
   * without the other stores values in the wrong columns.
   */
  private final EntityInsertionAdapter<Photo> insertionAdapter;

  /**
   * One compiled DELETE reused across calls; each acquire() must be paired with a release() once
   * the call ends.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public DetailAlbumDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Photo>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that breaks a table constraint, such as a duplicate
        // key. The stored row keeps its old values and the rest of the batch still goes in.
        return "INSERT OR IGNORE INTO `detailAlbumTableModel` (`index_id`,`link_thumb`,`source`,`id_album`,`description`,`title`,`link_bin`,`id_image`,`count_view`,`index_page`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Photo value) {
        // Int fields bind directly. Each String field is null-checked because bindString rejects
        // null, so a missing value becomes SQL NULL. Example: a Photo with a null title binds NULL
        // at placeholder 6.
        statement.bindLong(1, value.getPosition());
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
        statement.bindLong(9, value.getViewCount());
        statement.bindLong(10, value.getPageIndex());
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM detailAlbumTableModel ");
        _sql.append(" where (id_album==? and index_page==?)");
        return _sql.toString();
      }
    };
  }

  /**
   * Empty because every column binds and reads as a plain number or String, so no Room type
   * converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByAlbumAndPage(String album, int page) {
    // Rejects the call from inside a Room suspending transaction, where this blocking call is not
    // allowed.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    // A null album binds NULL, and id_album==NULL is never true in SQL, so nothing is deleted.
    if (album == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, album);
    }
    _stmt.bindLong(2, page);
    // Parameters are bound before the transaction opens. If the update throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back. This
    // transaction is separate from the one in insertAll, so a delete followed by an insert commits
    // twice.
    this.database.beginTransaction();
    // The finally block runs even when the delete throws, so endTransaction() always follows and the shared
    // statement is released for reuse.
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<Photo> photos) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // All elements go through one compiled statement in one transaction, so an exception on any
      // element rolls back those already inserted. Constraint conflicts are ignored rather than
      // thrown, and an empty list commits with no change.
      this.insertionAdapter.insert(photos);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Photo>> loadByAlbumAndPage(String album, int page) {
    // Example: loadByAlbumAndPage("a1", 2) binds "a1" and 2. Stored rows of that album and page
    // with index_id 5, 1, 3 are delivered as 1, 3, 5. A null album matches no row and yields an
    // empty list.
    final String _sql = "select * from detailAlbumTableModel where (id_album==? and index_page==?) order by index_id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (album == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, album);
    }
    _statement.bindLong(2, page);
    // Room re-runs call() after writes to detailAlbumTableModel, including insertAll and
    // deleteByAlbumAndPage above, while the LiveData is observed. The false argument means the
    // read is not wrapped in a transaction.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"detailAlbumTableModel"}, false, new Callable<List<Photo>>() {
      @Override
      public List<Photo> call() {
        // The same bound _statement serves every re-run, so the album and page stay fixed for the
        // life of this LiveData.
        final Cursor _cursor = DBUtil.query(DetailAlbumDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
          final int _cursorIndexOfThumbnailLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_thumb");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_album");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfBinLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_bin");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "id_image");
          final int _cursorIndexOfViewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count_view");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index_page");
          final List<Photo> _result = new ArrayList<Photo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Photo _item = new Photo();
            // Each row becomes a fresh Photo, reversing bind(): index_id goes to position,
            // index_page to pageIndex and count_view to viewCount.
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition));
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
            _item.setPageIndex(_cursor.getInt(_cursorIndexOfPageIndex));
            _result.add(_item);
          }
          return _result;
        } finally {
          // In finally so the cursor is closed even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query to Room's pool only when this callable is garbage-collected, since
        // each re-run still needs it.
        _statement.release();
      }
    });
  }
}
