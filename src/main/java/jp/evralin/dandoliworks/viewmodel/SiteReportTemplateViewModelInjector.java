/*
 * Passes the given RepositoryProvider to SiteReportTemplateViewModel.initRepository, which must
 * run before any template load.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SiteReportTemplateViewModelInjector {
    public static final void injectRepository(SiteReportTemplateViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
