/*
 * Static helper that passes a RepositoryProvider to SiteReportDetailViewModel.injectRepository to
 * set its report repository.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteReportDetailViewModelInjector {
    public static void injectRepository(SiteReportDetailViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.injectRepository(repositoryProvider);
    }
}
