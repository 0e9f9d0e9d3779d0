/*
 * Passes the given RepositoryProvider to SiteReportViewModel.initRepository, which also sets
 * inProcess to false.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteReportViewModelInjector {
    public static final void injectRepository(SiteReportViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
