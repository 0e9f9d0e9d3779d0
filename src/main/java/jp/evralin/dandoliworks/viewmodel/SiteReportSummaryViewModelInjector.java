/*
 * Passes the given RepositoryProvider to SiteReportSummaryViewModel.initRepository, which must run
 * before any summary load.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteReportSummaryViewModelInjector {
    public static final void injectRepository(SiteReportSummaryViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
