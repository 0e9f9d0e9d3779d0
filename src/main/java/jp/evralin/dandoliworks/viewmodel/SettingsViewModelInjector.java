/*
 * Static entry point that gives an EvralinMessageViewModel its repositories by passing a
 * RepositoryProvider to its initialize method.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SettingsViewModelInjector {
    /**
     * Forwards the provider to initialize.
     */
    public static final void injectRepository(EvralinMessageViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initialize(repositoryProvider);
    }
}
