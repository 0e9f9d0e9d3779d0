/*
 * Dagger factory that supplies an AppDatabase by calling AppModule.provideAppDatabase on each
 * get(), failing when that returns null. get() and both static helpers share this one path, and
 * create only wraps the module.
 */
package jp.evralin.dandoliworks.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.evralin.dandoliworks.domain.data.db.AppDatabase;

public final class AppDatabaseFactory implements Factory<AppDatabase> {

    private final AppModule module;

    public AppDatabaseFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public AppDatabase get() {
        return provideAppDatabase(module);
    }

    public static AppDatabase provideAppDatabase(AppModule module) {
        return provideNonNullAppDatabase(module);
    }
    public static AppDatabaseFactory create(AppModule module) {
        return new AppDatabaseFactory(module);
    }

    /**
     * checkNotNull throws a NullPointerException with this message when the module returns null.
     */
    public static AppDatabase provideNonNullAppDatabase(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideAppDatabase(), "Cannot return null from a non-@Nullable @Provides method");
    }

}
