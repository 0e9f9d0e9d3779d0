/*
 * Passes the given RepositoryProvider to SearchFilterViewModel.initialize, and holds no state of
 * its own.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteDataViewModelInjector {
    public static final void injectRepository(SearchFilterViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initialize(repositoryProvider);
    }
}
