/*
 * Supplies app-wide objects: a Room database named "fieldsite-db", the photo and document queue
 * DAOs taken from a given database, and a RepositoryProvider built from the stored Application.
 * The generated factories call these methods. Each provideAppDatabase call builds a new database
 * object, so sharing one instance depends on how the component scopes it.
 */
package jp.evralin.dandoliworks.di;

import android.app.Application;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.DocumentMultipleQueueDao;
import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao;
import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class AppModule {
    /**
     * Kotlin companion object with no members.
     */
    public static final Companion Companion = new Companion(null);

    // Defined here but not registered on the database builder.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // Creates the two queue tables when moving from schema version 1 to 2; execSQL throws if
        // either table already exists.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkParameterIsNotNull(database, "database");
            database.execSQL("CREATE TABLE `original_site_photo_multiple_queue` (`id` INTEGER, `user_id` TEXT, `site_id` INTEGER, `site_photo_id` INTEGER, `status_id` INTEGER, `comment` TEXT, `to_crew_ids` TEXT, `action` INTEGER, `media_list` TEXT, `created_at`, TEXT, `failed_cnt` INTEGER, PRIMARY KEY(id))");
            database.execSQL("CREATE TABLE `original_site_document_multiple_queue` (`id` INTEGER, `type_id` TEXT, `user_id` TEXT, `site_id` INTEGER, `site_document_id` INTEGER, `status_id` INTEGER, `comment` TEXT, `to_crew_ids` TEXT, `action` INTEGER, `media_list` TEXT, `created_at`, TEXT, `failed_cnt` INTEGER, PRIMARY KEY(id))");
        }
    };

    /**
     * Used as Room's context and as the argument to RepositoryProvider.
     */
    private final Application application;

    public AppModule(Application app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        application = app;
    }

    /**
     * Returns the DAO of the database it is given, so the DAO is tied to that database instance.
     */
    public final PhotoMultipleQueueDao provideQueueDao(AppDatabase database) {
        Intrinsics.checkParameterIsNotNull(database, "database");
        return database.photoMultipleQueueDao();
    }

    public final RepositoryProvider provideRepositoryProvider() {
        return new RepositoryProvider(application);
    }

    /**
     * fallbackToDestructiveMigration makes Room drop and recreate the tables when it meets a
     * version change with no registered migration, so stored rows are lost on such an upgrade.
     */
    public final AppDatabase provideAppDatabase() {
        AppDatabase database = Room.databaseBuilder(
            application,
            AppDatabase.class,
            "fieldsite-db"
        ).fallbackToDestructiveMigration().build();
        Intrinsics.checkExpressionValueIsNotNull(database, "Room.databaseBuilder(app\u2026                 .build()");
        return database;
    }

    /**
     * Same pattern as provideQueueDao, for the document queue DAO of the given database.
     */
    public final DocumentMultipleQueueDao provideUploadQueueDao(AppDatabase database) {
        Intrinsics.checkParameterIsNotNull(database, "database");
        return database.documentMultipleQueueDao();
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The marker argument is ignored; this constructor only delegates to the private one,
         * which is how the Companion field is created with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
