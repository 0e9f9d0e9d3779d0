package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

// Hands the repository provider to the view model.
public final class PlaceMessageViewModelKt {
    /**
     * Must be called before any fetch or invitation request.
     */
    public static void initRepository(PlaceMessageViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
