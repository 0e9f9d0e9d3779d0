package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

// Hands the repository provider to the view model.
public final class PlaceLogViewModelKt {
    /**
     * Must be called before fetchPlaceLogs.
     */
    public static void initRepository(PlaceLogViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
