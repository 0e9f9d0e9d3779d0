/*
 * Static entry point that gives a MediaUploadViewModel its repositories by passing a
 * RepositoryProvider to the view model's setRepositories method.
 */
package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

public final class NotificationViewModelInjector {
    /**
     * Forwards the provider to setRepositories.
     */
    public static final void injectRepository(MediaUploadViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.setRepositories(repositoryProvider);
    }
}
