/*
 * Passes the given RepositoryProvider to AppConfigViewModel.initialize; this one call is all that
 * this static injector does.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteReportBaseViewModelInjector {
    public static final void injectRepository(AppConfigViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initialize(repositoryProvider);
    }
}
