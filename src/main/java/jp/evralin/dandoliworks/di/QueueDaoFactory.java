/*
 * Dagger factory for PhotoMultipleQueueDao: it pulls an AppDatabase from the injected Provider and
 * asks AppModule.provideQueueDao for that database's DAO, rejecting null. get() and the
 * Provider-taking static overload both resolve the database at call time, then use the AppDatabase
 * overload.
 */
package jp.evralin.dandoliworks.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.evralin.dandoliworks.domain.data.db.AppDatabase;
import jp.evralin.dandoliworks.domain.data.db.PhotoMultipleQueueDao;

public final class QueueDaoFactory implements Factory<PhotoMultipleQueueDao> {

    /**
     * Kept as a Provider, so the database is fetched on each get() rather than at construction.
     */
    private final javax.inject.Provider<AppDatabase> database;
    private final AppModule module;

    public QueueDaoFactory(AppModule module, javax.inject.Provider<AppDatabase> database) {
        this.module = module;
        this.database = database;
    }

    @Override
    public PhotoMultipleQueueDao get() {
        return provideQueueDao(module, database.get());
    }

    public static PhotoMultipleQueueDao provideQueueDao(AppModule module, javax.inject.Provider<AppDatabase> database) {
        return provideQueueDao(module, database.get());
    }

    public static PhotoMultipleQueueDao provideQueueDao(AppModule module, AppDatabase database) {
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return Preconditions.checkNotNull(module.provideQueueDao(database), "Cannot return null from a non-@Nullable @Provides method");
    }
    public static QueueDaoFactory create(AppModule module, javax.inject.Provider<AppDatabase> database) {
        return new QueueDaoFactory(module, database);
    }
}
