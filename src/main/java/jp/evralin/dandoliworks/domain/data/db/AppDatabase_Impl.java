/*
 * Concrete Room database for the photo and document queue tables. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops and checks the two tables, and the platform open
 * helper calls it when the file is opened, created or migrated. clearAllTables and the
 * invalidation tracker cover the same two tables, so a new table has to be added in each of these
 * places. Each DAO getter builds its implementation on first use and returns that same instance
 * afterwards.
 */
package jp.evralin.dandoliworks.domain.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Filled at most once by photoMultipleQueueDao; volatile so a thread that skips the lock still
   * sees the fully built DAO.
   */
  private volatile PhotoMultipleQueueDao _photoMultipleQueueDao;

  /**
   * Same lazy holder, used by documentMultipleQueueDao.
   */
  private volatile DocumentMultipleQueueDao _documentMultipleQueueDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to the delegate is the schema version, which Room compares with the version
    // stored in the file to decide whether migrations run.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Drops both queue tables; IF EXISTS keeps this from failing when a table was never created.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `original_site_photo_multiple_queue`");
        _db.execSQL("DROP TABLE IF EXISTS `original_site_document_multiple_queue`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `original_site_photo_multiple_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `site_id` INTEGER NOT NULL, `site_photo_id` INTEGER, `status_id` INTEGER NOT NULL, `comment` TEXT, `to_crew_ids` TEXT, `action` INTEGER NOT NULL, `media_list` TEXT NOT NULL, `created_at` TEXT NOT NULL, `failed_cnt` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `original_site_document_multiple_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `site_id` INTEGER NOT NULL, `site_document_id` INTEGER, `status_id` INTEGER NOT NULL, `comment` TEXT, `to_crew_ids` TEXT, `action` INTEGER NOT NULL, `media_list` TEXT NOT NULL, `created_at` TEXT NOT NULL, `failed_cnt` INTEGER NOT NULL)");
        // Room's bookkeeping table holds a single row under a fixed key, and INSERT OR REPLACE
        // overwrites that row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same literal passed as the first hash to RoomOpenHelper
        // below; on later opens the stored value is compared with it, so a schema change must
        // update both together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c36c6cf792860fe3f537e1aa6e220262\")");
      }

      // mDatabase and the invalidation tracker are set up before user callbacks run, so a callback
      // already sees a ready database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Forwards first-time creation to any callbacks registered on the builder; nothing here
      // seeds rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Builds the expected shape of each table and compares it with what TableInfo.read finds in
      // the file after migrations ran. The last Column argument is the primary key position: 1 for
      // id, 0 for the rest. Any difference in a column's type, nullability or key position throws
      // IllegalStateException, which aborts the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsOriginalSitePhotoMultipleQueue = new HashMap<String, TableInfo.Column>(11);
        _columnsOriginalSitePhotoMultipleQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOriginalSitePhotoMultipleQueue.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("site_id", new TableInfo.Column("site_id", "INTEGER", true, 0));
        // site_photo_id is the only nullable integer here, matching the CREATE TABLE text that
        // leaves NOT NULL off it.
        _columnsOriginalSitePhotoMultipleQueue.put("site_photo_id", new TableInfo.Column("site_photo_id", "INTEGER", false, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("to_crew_ids", new TableInfo.Column("to_crew_ids", "TEXT", false, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("action", new TableInfo.Column("action", "INTEGER", true, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("media_list", new TableInfo.Column("media_list", "TEXT", true, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0));
        _columnsOriginalSitePhotoMultipleQueue.put("failed_cnt", new TableInfo.Column("failed_cnt", "INTEGER", true, 0));
        // The tables have no foreign keys or indices, so both expected sets are empty and any
        // found in the file would fail the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOriginalSitePhotoMultipleQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOriginalSitePhotoMultipleQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOriginalSitePhotoMultipleQueue = new TableInfo("original_site_photo_multiple_queue", _columnsOriginalSitePhotoMultipleQueue, _foreignKeysOriginalSitePhotoMultipleQueue, _indicesOriginalSitePhotoMultipleQueue);
        final TableInfo _existingOriginalSitePhotoMultipleQueue = TableInfo.read(_db, "original_site_photo_multiple_queue");
        if (! _infoOriginalSitePhotoMultipleQueue.equals(_existingOriginalSitePhotoMultipleQueue)) {
          throw new IllegalStateException("Migration didn't properly handle original_site_photo_multiple_queue(jp.evralin.dandoliworks.domain.data.db.OriginalSitePhotoMultipleQueue).\n"
                  + " Expected:\n" + _infoOriginalSitePhotoMultipleQueue + "\n"
                  + " Found:\n" + _existingOriginalSitePhotoMultipleQueue);
        }
        // Same check for the document table: twelve columns, the photo ones plus type_id, with
        // site_document_id in place of site_photo_id.
        final HashMap<String, TableInfo.Column> _columnsOriginalSiteDocumentMultipleQueue = new HashMap<String, TableInfo.Column>(12);
        _columnsOriginalSiteDocumentMultipleQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsOriginalSiteDocumentMultipleQueue.put("type_id", new TableInfo.Column("type_id", "TEXT", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("site_id", new TableInfo.Column("site_id", "INTEGER", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("site_document_id", new TableInfo.Column("site_document_id", "INTEGER", false, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("to_crew_ids", new TableInfo.Column("to_crew_ids", "TEXT", false, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("action", new TableInfo.Column("action", "INTEGER", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("media_list", new TableInfo.Column("media_list", "TEXT", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0));
        _columnsOriginalSiteDocumentMultipleQueue.put("failed_cnt", new TableInfo.Column("failed_cnt", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOriginalSiteDocumentMultipleQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOriginalSiteDocumentMultipleQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOriginalSiteDocumentMultipleQueue = new TableInfo("original_site_document_multiple_queue", _columnsOriginalSiteDocumentMultipleQueue, _foreignKeysOriginalSiteDocumentMultipleQueue, _indicesOriginalSiteDocumentMultipleQueue);
        final TableInfo _existingOriginalSiteDocumentMultipleQueue = TableInfo.read(_db, "original_site_document_multiple_queue");
        if (! _infoOriginalSiteDocumentMultipleQueue.equals(_existingOriginalSiteDocumentMultipleQueue)) {
          throw new IllegalStateException("Migration didn't properly handle original_site_document_multiple_queue(jp.evralin.dandoliworks.domain.data.db.OriginalSiteDocumentMultipleQueue).\n"
                  + " Expected:\n" + _infoOriginalSiteDocumentMultipleQueue + "\n"
                  + " Found:\n" + _existingOriginalSiteDocumentMultipleQueue);
        }
      }
    }, "c36c6cf792860fe3f537e1aa6e220262", "18f6442b5eaa651ae8c104175ff55c3a");
    // The helper receives the database name and this callback; the factory taken from the
    // configuration decides which SQLite helper implementation is built.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Empties both tables in one transaction so a failing DELETE leaves neither half cleared;
   * endTransaction in finally rolls back unless setTransactionSuccessful was reached. Only rows
   * are removed, the tables stay.
   */
  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `original_site_photo_multiple_queue`");
      _db.execSQL("DELETE FROM `original_site_document_multiple_queue`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  /**
   * Lists both tables so writes to either one reach observers Room has registered for them.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "original_site_photo_multiple_queue","original_site_document_multiple_queue");
  }

  /**
   * Double-checked lazy creation: the unlocked read returns at once after the first call, and the
   * second check under the lock stops two threads from each building an implementation.
   */
  @Override
  public PhotoMultipleQueueDao photoMultipleQueueDao() {
    if (_photoMultipleQueueDao != null) {
      return _photoMultipleQueueDao;
    } else {
      synchronized(this) {
        if(_photoMultipleQueueDao == null) {
          _photoMultipleQueueDao = new OriginalSitePhotoMultipleQueueDaoImpl(this);
        }
        return _photoMultipleQueueDao;
      }
    }
  }

  /**
   * Same lazy pattern, giving one DocumentMultipleQueueDaoImpl per database instance.
   */
  @Override
  public DocumentMultipleQueueDao documentMultipleQueueDao() {
    if (_documentMultipleQueueDao != null) {
      return _documentMultipleQueueDao;
    } else {
      synchronized(this) {
        if(_documentMultipleQueueDao == null) {
          _documentMultipleQueueDao = new DocumentMultipleQueueDaoImpl(this);
        }
        return _documentMultipleQueueDao;
      }
    }
  }
}
