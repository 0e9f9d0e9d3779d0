/*
 * Static entry point that hands a RepositoryProvider to a FileManageViewModel, which needs it
 * before any of its fetches.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class FileManageViewModelInjector {
    /**
     * Forwards the provider to initRepository.
     */
    public static final void injectRepository(FileManageViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
