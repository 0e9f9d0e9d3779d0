/*
 * Reads and writes OriginalSitePhotoMultipleQueue entries in the table
 * original_site_photo_multiple_queue through Room. The constructor builds three statement adapters
 * once; each binds entity fields to SQL parameters, and mediaListConverter turns the media list
 * into the string stored in media_list. findByUserId returns a lazy Single that runs its query on
 * each subscription and rebuilds entities from the cursor. upsert and delete each run one adapter
 * inside their own transaction.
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

public final class OriginalSitePhotoMultipleQueueDaoImpl implements PhotoMultipleQueueDao {
  private final RoomDatabase database;

  /**
   * Shared by both binders and by findByUserId, so the stored media_list format and the read-back
   * parse stay paired.
   */
  private final StringListConverter mediaListConverter = new StringListConverter();

  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public OriginalSitePhotoMultipleQueueDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<OriginalSitePhotoMultipleQueue>(database) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE turns a conflicting row into a replacement, which is what makes upsert
        // overwrite. nullif(?, 0) sends an entity id of 0 as NULL.
        return "INSERT OR REPLACE INTO `original_site_photo_multiple_queue`(`id`,`user_id`,`site_id`,`site_photo_id`,`status_id`,`comment`,`to_crew_ids`,`action`,`media_list`,`created_at`,`failed_cnt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 11 follow the column list above, the same order as the update's SET list.
      @Override
      public void bind(SupportSQLiteStatement statement, OriginalSitePhotoMultipleQueue entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        statement.bindLong(3, entity.getSiteId());
        if (entity.getSitePhotoId() == null) {
          statement.bindNull(4);
        } else {
          // The boxed photo id is unboxed to int and widened to long for binding.
          statement.bindLong(4, entity.getSitePhotoId().intValue());
        }
        statement.bindLong(5, entity.getStatusId());
        if (entity.getComment() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getComment());
        }
        if (entity.getToCrewIds() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getToCrewIds());
        }
        statement.bindLong(8, entity.getAction());
        // A null result from the converter is stored as SQL NULL instead of a string.
        final String _tmp = mediaListConverter.toJson2(entity.getMediaList());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp);
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCreatedAt());
        }
        statement.bindLong(11, entity.getFailedCnt());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<OriginalSitePhotoMultipleQueue>(database) {
      @Override
      public String createQuery() {
        // Only the id is bound, so every other field of the passed entity is ignored when
        // deleting.
        return "DELETE FROM `original_site_photo_multiple_queue` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OriginalSitePhotoMultipleQueue entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<OriginalSitePhotoMultipleQueue>(database) {
      @Override
      public String createQuery() {
        // The id appears in the SET list and in the WHERE clause; OR REPLACE resolves a constraint
        // clash by replacing the clashing row.
        return "UPDATE OR REPLACE `original_site_photo_multiple_queue` SET `id` = ?,`user_id` = ?,`site_id` = ?,`site_photo_id` = ?,`status_id` = ?,`comment` = ?,`to_crew_ids` = ?,`action` = ?,`media_list` = ?,`created_at` = ?,`failed_cnt` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, OriginalSitePhotoMultipleQueue entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        statement.bindLong(3, entity.getSiteId());
        if (entity.getSitePhotoId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.getSitePhotoId().intValue());
        }
        statement.bindLong(5, entity.getStatusId());
        if (entity.getComment() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getComment());
        }
        if (entity.getToCrewIds() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getToCrewIds());
        }
        statement.bindLong(8, entity.getAction());
        final String _tmp = mediaListConverter.toJson2(entity.getMediaList());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp);
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getCreatedAt());
        }
        statement.bindLong(11, entity.getFailedCnt());
        // Position 12 feeds the WHERE clause, matching the row by the same id written at position
        // 1.
        statement.bindLong(12, entity.getId());
      }
    };
  }

  @Override
  public Single<List<OriginalSitePhotoMultipleQueue>> findByUserId(String id) {
    // Returns at most five entries that have failed fewer than five times. With no ORDER BY,
    // SQLite decides which five come back.
    final String _sql = "select * from original_site_photo_multiple_queue where failed_cnt < 5 and user_id = ? LIMIT 5";
    // The query object comes from Room's shared pool with one argument slot and goes back to the
    // pool in finalize below.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and user_id = NULL is never true in SQL, so the list comes back empty.
    if (id == null) {
      query.bindNull(_argIndex);
    } else {
      query.bindString(_argIndex, id);
    }
    // Nothing runs until subscription, and each subscription re-runs the query on the subscriber's
    // thread, since no scheduler is set here.
    return Single.fromCallable(new Callable<List<OriginalSitePhotoMultipleQueue>>() {
      @Override
      public List<OriginalSitePhotoMultipleQueue> call() throws Exception {
        // Closed in finally, so the cursor is released even if a column lookup or entity
        // constructor throws.
        final Cursor _cursor = database.query(query);
        try {
          // Throws if the result lacks the column, which would make the Single fail.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfSiteId = _cursor.getColumnIndexOrThrow("site_id");
          final int _cursorIndexOfSitePhotoId = _cursor.getColumnIndexOrThrow("site_photo_id");
          final int _cursorIndexOfStatusId = _cursor.getColumnIndexOrThrow("status_id");
          final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
          final int _cursorIndexOfToCrewIds = _cursor.getColumnIndexOrThrow("to_crew_ids");
          final int _cursorIndexOfAction = _cursor.getColumnIndexOrThrow("action");
          final int _cursorIndexOfMediaList = _cursor.getColumnIndexOrThrow("media_list");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("created_at");
          final int _cursorIndexOfFailedCnt = _cursor.getColumnIndexOrThrow("failed_cnt");
          // Presized from the row count, which the LIMIT keeps at five or fewer.
          final List<OriginalSitePhotoMultipleQueue> _result = new ArrayList<OriginalSitePhotoMultipleQueue>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final int _tmpSiteId;
            _tmpSiteId = _cursor.getInt(_cursorIndexOfSiteId);
            final Integer _tmpSitePhotoId;
            // Checked first so a NULL photo id becomes null instead of the number getInt would
            // return.
            if (_cursor.isNull(_cursorIndexOfSitePhotoId)) {
              _tmpSitePhotoId = null;
            } else {
              _tmpSitePhotoId = _cursor.getInt(_cursorIndexOfSitePhotoId);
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
            _tmpMediaList = mediaListConverter.fromJson2(_tmp);
            final String _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            final int _tmpFailedCnt;
            _tmpFailedCnt = _cursor.getInt(_cursorIndexOfFailedCnt);
            // The constructor throws on a null user_id, media list or created_at, so a row with
            // NULL there, or a null from the converter, fails the whole Single.
            final OriginalSitePhotoMultipleQueue _item = new OriginalSitePhotoMultipleQueue(_tmpId,_tmpUserId,_tmpSiteId,_tmpSitePhotoId,_tmpStatusId,_tmpComment,_tmpToCrewIds,_tmpAction,_tmpMediaList,_tmpCreatedAt,_tmpFailedCnt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Runs only when this callable is garbage-collected, so the pooled query is held until
        // then.
        query.release();
      }
    });
  }

  @Override
  public void upsert(OriginalSitePhotoMultipleQueue post) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back the write.
    database.beginTransaction();
    try {
      insertAdapter.insert(post);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(OriginalSitePhotoMultipleQueue post) {
    database.beginTransaction();
    try {
      // Deleting an id with no matching row changes nothing and raises no error; the affected-row
      // count is discarded.
      deleteAdapter.handle(post);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
