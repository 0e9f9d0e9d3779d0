/*
 * Static entry point that gives an InspectionViewModel its repositories by passing a
 * RepositoryProvider to its initRepositories method.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class ProfileViewModelInjector {
    /**
     * Forwards the provider to initRepositories.
     */
    public static final void injectRepository(InspectionViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepositories(repositoryProvider);
    }
}
