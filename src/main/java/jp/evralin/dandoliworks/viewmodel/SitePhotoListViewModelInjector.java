/*
 * Static helper that passes a RepositoryProvider to SitePhotoListViewModel.injectRepository to set
 * its photo repository.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SitePhotoListViewModelInjector {
    public static void injectRepository(SitePhotoListViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.injectRepository(repositoryProvider);
    }
}
