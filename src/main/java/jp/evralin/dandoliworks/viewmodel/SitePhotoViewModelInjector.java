/*
 * Passes the given RepositoryProvider to SitePhotoViewModel.initRepository, which must run before
 * any photo load.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class SitePhotoViewModelInjector {
    public static final void injectRepository(SitePhotoViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
