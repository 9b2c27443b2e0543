/*
 * Room data-access code for imageTableModel, which stores Picture rows grouped by album id. The
 * constructor compiles a conflict-ignoring nine-column insert and a delete by album. insertAll and
 * deleteByAlbum each run one of them inside a transaction of their own. loadByAlbum returns
 * LiveData that re-queries one album's rows in index_id order and rebuilds Picture objects each
 * time Room reports a write to the table.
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

import album.Picture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class ImageDaoImpl implements ImageDao {
  /**
   * Supplies transactions, statement compilation and the tracker behind the LiveData from
   * loadByAlbum.
   */
  private final RoomDatabase database;

  /**
   * Maps one Picture onto nine placeholders; bind indexes 1 to 9 follow the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter<Picture> insertionAdapter;

  /**
   * A compiled DELETE reused across calls; each acquire() is paired with a release().
   */
  private final SharedSQLiteStatement deleteAdapter;

  public ImageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Picture>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE: a Picture that breaks a table constraint, such as a duplicate key, is skipped
        // without error. The stored row stays and the batch continues.
        return "INSERT OR IGNORE INTO `imageTableModel` (`index_id`,`link_thumb`,`source`,`id_album`,`description`,`title`,`link_bin`,`id_image`,`count_view`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Picture value) {
        // position fills index_id, and each String field binds NULL when absent because bindString
        // rejects null. Example: a Picture with a null binLink binds NULL at placeholder 7.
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
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        _sql.append("DELETE FROM imageTableModel ");
        // Matches on id_album alone, so one call removes every stored picture of that album.
        _sql.append(" where id_album==?");
        return _sql.toString();
      }
    };
  }

  /**
   * Empty: all columns are plain numbers or Strings, so no converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<Picture>> loadByAlbum(String album_id) {
    // Example: loadByAlbum("x") with stored rows of album x at index_id 2, 0, 1 delivers them as
    // 0, 1, 2. A null album_id matches nothing, since id_album==NULL is never true.
    final String _sql = "select * from imageTableModel where id_album==? order by index_id asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (album_id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, album_id);
    }
    // Room re-runs call() after writes to imageTableModel, such as insertAll or deleteByAlbum,
    // while the LiveData is observed.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"imageTableModel"}, false, new Callable<List<Picture>>() {
      @Override
      public List<Picture> call() {
        // The same bound _statement serves every re-run, so the album stays fixed for this
        // LiveData.
        final Cursor _cursor = DBUtil.query(ImageDaoImpl.this.database, _statement, false, null);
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
          // Presized from the row count; no match yields an empty list.
          final List<Picture> _result = new ArrayList<Picture>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Picture _item = new Picture();
            // Each row becomes a fresh Picture, reversing bind(): index_id goes back to position.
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
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released to Room's pool only when this callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(List<Picture> images) {
    // Rejects calls from inside a Room suspending transaction, where blocking is not allowed.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    // The finally block runs whether or not insertion throws, so endTransaction() always follows.
    try {
      // All pictures share one statement and one transaction, so an exception on any of them rolls
      // back the ones before it. Constraint conflicts are skipped, not thrown.
      this.insertionAdapter.insert(images);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByAlbum(String alb) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteAdapter.acquire();
    // A null album binds NULL, which matches no row, so nothing is deleted.
    if (alb == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, alb);
    }
    // Bound before the transaction opens; if the update throws, success is never marked and
    // endTransaction rolls it back.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      // Released after endTransaction in finally, so the statement returns even on failure.
      this.deleteAdapter.release(_stmt);
    }
  }
}
