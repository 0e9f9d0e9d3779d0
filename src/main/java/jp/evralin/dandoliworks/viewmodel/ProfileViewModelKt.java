package jp.evralin.dandoliworks.viewmodel;

import jp.evralin.dandoliworks.domain.repositories.RepositoryProvider;

// Hands the repository provider to the view model.
public final class ProfileViewModelKt {
    /**
     * Must be called before fetchProfile or editProfile.
     */
    public static void initRepository(ProfileViewModel viewModel, RepositoryProvider repositoryProvider) {
        viewModel.initRepository(repositoryProvider);
    }
}
