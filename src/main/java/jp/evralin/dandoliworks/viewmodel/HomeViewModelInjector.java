/*
 * Static entry point that gives a FilterViewModel its repositories by handing a RepositoryProvider
 * to the view model's init.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class HomeViewModelInjector {
    /**
     * Forwards the provider to init.
     */
    public static final void injectRepository(FilterViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.init(repositoryProvider);
    }
}
