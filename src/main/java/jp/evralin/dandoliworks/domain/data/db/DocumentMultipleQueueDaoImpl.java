/*
 * Implements the document queue DAO over the original_site_document_multiple_queue table. Prepared
 * adapters hold the SQL for insert-or-replace, delete by id and update, and each binds an entity's
 * fields to numbered placeholders in column order. upsert and delete run their adapter inside a
 * transaction on the shared database. findByUserId binds its query at once, but the query runs
 * only when the returned Single is subscribed. The media list crosses into the table as JSON text
 * through one StringListConverter used for both writing and reading.
 */
package jp.evralin.dandoliworks.domain.data.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class DocumentMultipleQueueDaoImpl implements DocumentMultipleQueueDao {
  /**
   * The database passed in by AppDatabase_Impl; every adapter and query runs against it.
   */
  private final RoomDatabase __db;

  /**
   * Writes rows with INSERT OR REPLACE, so upsert both adds and overwrites.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOriginalSiteDocumentMultipleQueue;

  /**
   * Deletes by primary key only; the value's other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOriginalSiteDocumentMultipleQueue;

  /**
   * Rewrites every column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOriginalSiteDocumentMultipleQueue;

  /**
   * Shared by the write adapters and the read path so media_list is encoded and decoded the same
   * way.
   */
  private final StringListConverter converter = new StringListConverter();

  public DocumentMultipleQueueDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOriginalSiteDocumentMultipleQueue = new EntityInsertionAdapter<OriginalSiteDocumentMultipleQueue>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign the next
        // AUTOINCREMENT key; any other id is kept, and an existing row with that id is replaced.
        // For example an entity built with id 0 gets a fresh key, while one read back with id 7
        // overwrites row 7.
        return "INSERT OR REPLACE INTO `original_site_document_multiple_queue`(`id`,`type_id`,`user_id`,`site_id`,`site_document_id`,`status_id`,`comment`,`to_crew_ids`,`action`,`media_list`,`created_at`,`failed_cnt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OriginalSiteDocumentMultipleQueue value) {
        // Placeholder numbers follow the column list in createQuery, so reordering one requires
        // reordering the other.
        stmt.bindLong(1, value.getId());
        if (value.getTypeId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getSiteId());
        if (value.getSiteDocumentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSiteDocumentId());
        }
        stmt.bindLong(6, value.getStatusId());
        if (value.getComment() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getComment());
        }
        if (value.getToCrewIds() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToCrewIds());
        }
        stmt.bindLong(9, value.getAction());
        final String _tmp;
        // The media list is stored as a JSON array string built by the converter.
        _tmp = converter.toJson2(value.getMediaList());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCreatedAt());
        }
        stmt.bindLong(12, value.getFailedCnt());
      }
    };
    this.__deletionAdapterOfOriginalSiteDocumentMultipleQueue = new EntityDeletionOrUpdateAdapter<OriginalSiteDocumentMultipleQueue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `original_site_document_multiple_queue` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OriginalSiteDocumentMultipleQueue value) {
        // Only the id is bound, filling the single placeholder in the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds thirteen placeholders: the twelve SET columns, then the id again for the WHERE clause.
    this.__updateAdapterOfOriginalSiteDocumentMultipleQueue = new EntityDeletionOrUpdateAdapter<OriginalSiteDocumentMultipleQueue>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `original_site_document_multiple_queue` SET `id` = ?,`type_id` = ?,`user_id` = ?,`site_id` = ?,`site_document_id` = ?,`status_id` = ?,`comment` = ?,`to_crew_ids` = ?,`action` = ?,`media_list` = ?,`created_at` = ?,`failed_cnt` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OriginalSiteDocumentMultipleQueue value) {
        stmt.bindLong(1, value.getId());
        if (value.getTypeId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTypeId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getSiteId());
        if (value.getSiteDocumentId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSiteDocumentId());
        }
        stmt.bindLong(6, value.getStatusId());
        if (value.getComment() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getComment());
        }
        if (value.getToCrewIds() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToCrewIds());
        }
        stmt.bindLong(9, value.getAction());
        final String _tmp;
        _tmp = converter.toJson2(value.getMediaList());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCreatedAt());
        }
        stmt.bindLong(12, value.getFailedCnt());
        stmt.bindLong(13, value.getId());
      }
    };
  }

  @Override
  public void upsert(final OriginalSiteDocumentMultipleQueue value) {
    // The statement runs inside a transaction, and endTransaction in finally rolls back if insert
    // throws. A value whose id has no row is added, and one whose id has a row replaces it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOriginalSiteDocumentMultipleQueue.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes inside a transaction, as upsert does; a value whose id has no row changes nothing.
   */
  @Override
  public void delete(final OriginalSiteDocumentMultipleQueue value) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOriginalSiteDocumentMultipleQueue.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is taken from Room's query pool and bound when this method is called, but the
   * SELECT only runs on subscription. A null userId binds NULL, and user_id = NULL is never true
   * in SQL, so that call yields an empty list.
   */
  @Override
  public Single<List<OriginalSiteDocumentMultipleQueue>> findByUserId(String userId) {
    final String _sql = "select * from original_site_document_multiple_queue where failed_cnt < 5 and user_id = ? LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return Single.fromCallable(new Callable<List<OriginalSiteDocumentMultipleQueue>>() {
      @Override
      public List<OriginalSiteDocumentMultipleQueue> call() throws Exception {
        // Each subscription runs the query again on the subscribing thread; the Single itself sets
        // no scheduler.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once before the loop; a missing column throws instead
          // of reading the wrong field.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("type_id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("site_id");
          final int _cursorIndexOfSiteDocumentId = _cursor.getColumnIndexOrThrow("site_document_id");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("status_id");
          final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
          final int _cursorIndexOfToCrewIds = _cursor.getColumnIndexOrThrow("to_crew_ids");
          final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
          final int _cursorIndexOfMediaList = _cursor.getColumnIndexOrThrow("media_list");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
          final int _cursorIndexOfFailedCnt = _cursor.getColumnIndexOrThrow("failed_cnt");
          // Sized from the row count, which the LIMIT caps at 5.
          final List<OriginalSiteDocumentMultipleQueue> _result = new ArrayList<OriginalSiteDocumentMultipleQueue>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OriginalSiteDocumentMultipleQueue _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final int _tmpSiteId;
            _tmpSiteId = _cursor.getInt(_cursorIndexOfSiteId);
            final Integer _tmpSiteDocumentId;
            // isNull is checked first so a NULL site_document_id stays null instead of being read
            // as a number.
            if (_cursor.isNull(_cursorIndexOfSiteDocumentId)) {
              _tmpSiteDocumentId = null;
            } else {
              _tmpSiteDocumentId = _cursor.getInt(_cursorIndexOfSiteDocumentId);
            }
            final int _tmpStatusId;
            _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
            final String _tmpComment;
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
            final String _tmpToCrewIds;
            _tmpToCrewIds = _cursor.getString(_cursorIndexOfToCrewIds);
            final int _tmpAction;
            _tmpAction = _cursor.getInt(_cursorIndexOfAction);
            final ArrayList<String> _tmpMediaList;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMediaList);
            // media_list is NOT NULL in the schema, so the stored JSON text is decoded back into a
            // list here.
            _tmpMediaList = converter.fromJson2(_tmp);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final int _tmpFailedCnt;
            _tmpFailedCnt = _cursor.getInt(_cursorIndexOfFailedCnt);
            // Arguments follow the entity constructor's order; that constructor throws on a null
            // type_id, user_id, media list or created_at.
            _item = new OriginalSiteDocumentMultipleQueue(_tmpId, _tmpTypeId, _tmpUserId, _tmpSiteId, _tmpSiteDocumentId, _tmpStatusId, _tmpComment, _tmpToCrewIds, _tmpAction, _tmpMediaList, _tmpCreatedAt, _tmpFailedCnt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so the cursor is released even when a row fails to map.
          _cursor.close();
        }
      }

      // The pooled statement is released only when the Callable is garbage collected, so repeated
      // subscriptions reuse the bound query until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
