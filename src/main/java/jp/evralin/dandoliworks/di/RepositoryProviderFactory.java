/*
 * Dagger factory that returns the RepositoryProvider made by AppModule.provideRepositoryProvider,
 * throwing if it is null. get() and the static helper share this path. Nothing is cached here, so
 * each get() yields a new RepositoryProvider.
 */
package jp.evralin.dandoliworks.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class RepositoryProviderFactory implements Factory<RepositoryProvider> {
    private final AppModule module;

    public RepositoryProviderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public RepositoryProvider get() {
        return provideRepositoryProvider(module);
    }

    public static RepositoryProvider provideRepositoryProvider(AppModule module) {
        return provideNonNullRepositoryProvider(module);
    }
    public static RepositoryProviderFactory create(AppModule module) {
      return new RepositoryProviderFactory(module);
    }

    /**
     * Preconditions.checkNotNull turns a null module result into a NullPointerException with this
     * message.
     */
    public static RepositoryProvider provideNonNullRepositoryProvider(AppModule instance) {
      return Preconditions.checkNotNull(instance.provideRepositoryProvider(), "Cannot return null from a non-@Nullable @Provides method");
    }

}
