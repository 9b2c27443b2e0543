/*
 * Room data-access code for tableMoreAppModel, whose rows are AppInfo records of four nullable
 * text columns. insertAll adds a list through a conflict-ignoring statement, and deleteAll clears
 * the table through a reusable DELETE; each runs in its own transaction. getAll returns LiveData
 * that re-reads the whole table, with no ordering, whenever Room reports a write to it.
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

import album.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class MoreAppDaoImpl implements MoreAppDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<AppInfo> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public MoreAppDaoImpl(RoomDatabase database) {
    this.database = database;
    // All four placeholders are text, and each null field binds SQL NULL because bindString
    // rejects null. The column order must match the bind indexes.
    this.insertionAdapter = new EntityInsertionAdapter<AppInfo>(database) {
      @Override
      public String createQuery() {
        // OR IGNORE: an AppInfo that breaks a table constraint, such as a duplicate key, is
        // skipped without error, and the stored row keeps its values.
        return "INSERT OR IGNORE INTO `tableMoreAppModel` (`package_android`,`package_ios`,`link_image`,`title_app`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AppInfo value) {
        if (value.getAndroidPackage() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getAndroidPackage());
        }
        if (value.getIosPackage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIosPackage());
        }
        if (value.getImageLink() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getImageLink());
        }
        if (value.getAppTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getAppTitle());
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // No WHERE clause, so every row is removed.
        _sql.append("DELETE FROM tableMoreAppModel");
        return _sql.toString();
      }
    };
  }

  /**
   * Empty: every column is a String, so no converter is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public LiveData<List<AppInfo>> getAll() {
    final String _sql = "select * from tableMoreAppModel";
    // No placeholders, so this single query object serves unchanged on every re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs call() after writes to tableMoreAppModel, such as insertAll or deleteAll, while
    // the LiveData is observed. After deleteAll the list delivered is empty.
    return this.database.getInvalidationTracker().createLiveData(new String[] {"tableMoreAppModel"}, false, new Callable<List<AppInfo>>() {
      @Override
      public List<AppInfo> call() {
        final Cursor _cursor = DBUtil.query(MoreAppDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfAndroidPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package_android");
          final int _cursorIndexOfIosPackage = CursorUtil.getColumnIndexOrThrow(_cursor, "package_ios");
          final int _cursorIndexOfImageLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link_image");
          final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title_app");
          // Presized from the row count; an empty table gives an empty list.
          final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AppInfo _item = new AppInfo();
            if (_cursor.isNull(_cursorIndexOfAndroidPackage)) {
              _item.setAndroidPackage(null);
            } else {
              _item.setAndroidPackage(_cursor.getString(_cursorIndexOfAndroidPackage));
            }
            if (_cursor.isNull(_cursorIndexOfIosPackage)) {
              _item.setIosPackage(null);
            } else {
              _item.setIosPackage(_cursor.getString(_cursorIndexOfIosPackage));
            }
            if (_cursor.isNull(_cursorIndexOfImageLink)) {
              _item.setImageLink(null);
            } else {
              _item.setImageLink(_cursor.getString(_cursorIndexOfImageLink));
            }
            if (_cursor.isNull(_cursorIndexOfAppTitle)) {
              _item.setAppTitle(null);
            } else {
              _item.setAppTitle(_cursor.getString(_cursorIndexOfAppTitle));
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, even if reading a row throws.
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
  public void insertAll(List<AppInfo> list) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // One statement and one transaction serve the whole list, so any exception rolls back the
      // apps already inserted. Constraint conflicts are skipped, not thrown, and an empty list
      // changes nothing.
      this.insertionAdapter.insert(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // DELETE returns even when it throws.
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
