/*
 * Static helper that passes a RepositoryProvider to SitePhotoCategoryViewModel.injectRepository,
 * which also reads the saved sort.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SitePhotoCategoryViewModelInjector {
    public static void injectRepository(SitePhotoCategoryViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.injectRepository(repositoryProvider);
    }
}
