package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

// Hands the repository provider to the view model.
public final class NotificationViewModelKt {
    /**
     * Must be called before any request on the view model.
     */
    public static void initRepository(NotificationViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
