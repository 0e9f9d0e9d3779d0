/*
 * Dagger factory for DocumentMultipleQueueDao. Each get() pulls an AppDatabase from the Provider
 * and asks AppModule.provideUploadQueueDao for that database's DAO, throwing on null.
 */
package jp.evralin.dandoliworks.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.DocumentMultipleQueueDao;

public final class UploadQueueDaoFactory implements Factory<DocumentMultipleQueueDao> {

    /**
     * A Provider rather than a database, so the database is requested on every get() and
     * construction does no database work.
     */
    private final javax.inject.Provider<AppDatabase> database;
    private final AppModule module;

    public UploadQueueDaoFactory(AppModule module, javax.inject.Provider<AppDatabase> database) {
        this.module = module;
        this.database = database;
    }

    @Override
    public DocumentMultipleQueueDao get() {
        return provideUploadQueueDao(module, database.get());
    }

    public static DocumentMultipleQueueDao provideUploadQueueDao(AppModule module, javax.inject.Provider<AppDatabase> database) {
        // Resolves the Provider once and delegates to the AppDatabase overload, so both entry
        // points share one null check.
        return provideUploadQueueDao(module, database.get());
    }

    public static DocumentMultipleQueueDao provideUploadQueueDao(AppModule module, AppDatabase database) {
        // Throws a NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.provideUploadQueueDao(database), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static UploadQueueDaoFactory create(AppModule module, javax.inject.Provider<AppDatabase> database) {
        return new UploadQueueDaoFactory(module, database);
    }
}
